/*
 * Backs a SQL Server connection settings screen. On creation it fills the form from the stored
 * config. If a config exists, it also makes sure the remote log and config tables exist and copies
 * the remote display settings into ConfigStore in the background. Every field edit resets the test
 * result. probarConexion validates through buildConfig and tests the connection on the IO
 * dispatcher, and guardarYContinuar saves the built config and sets guardado.
 */
package com.sellenor.android.ui.configuracion

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.sellenor.android.data.ConfigStore
import com.sellenor.android.data.SqlServerConfig
import com.sellenor.android.data.SqlServerDataSource
import com.sellenor.android.data.SqlServerRepository
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.model.SelleNorConfigRemota
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ConfiguracionViewModel(
    private val configStore: ConfigStore,
    private val dataSource : SqlServerDataSource,
    private val repository : SqlServerRepository
) : ViewModel() {

    /**
     * All writes go through update, so each change is an atomic copy of the previous state.
     */
    private val _uiState = MutableStateFlow<ConfigUiState>(ConfigUiState())
    val uiState: StateFlow<ConfigUiState> = _uiState.asStateFlow()

    init {
        val cfg = configStore.getConfig()
        if (cfg != null) {
            _uiState.update {
                it.copy(
                    host     = cfg.host,
                    port     = cfg.port,
                    database = cfg.database,
                    username = cfg.user,
                    password = cfg.password
                )
            }
        }

        // Sincroniza la configuración remota guardada en SQL Server
        if (configStore.hasConfig()) {
            // The tables are created before the read so getConfigRemota has a table to query. Any
            // exception, including one from table creation, is only logged, and the local values
            // stay.
            viewModelScope.launch {
                try {
                    repository.crearTablaLogSiNoExiste()
                    repository.crearTablaConfigSiNoExiste()

                    // A failed result ends the coroutine silently and leaves ConfigStore
                    // untouched.
                    val remota = repository.getConfigRemota().getOrNull() ?: return@launch
                    aplicarConfigRemota(remota)
                } catch (e: Exception) {
                    // No bloquear el flujo si falla — usar valores locales
                    Log.w("ConfiguracionVM", "No se pudo sincronizar config: ${e.message}")
                }
            }
        }
    }

    /**
     * Writes each remote value straight into ConfigStore. uiState is not touched, so the form
     * fields on this screen do not change.
     */
    private fun aplicarConfigRemota(remota: SelleNorConfigRemota) {
        configStore.saveMostrarPrecio1(remota.mostrarPrecio1)
        configStore.saveMostrarPrecio2(remota.mostrarPrecio2)
        configStore.saveMostrarPrecio3(remota.mostrarPrecio3)
        configStore.saveMostrarExistencia(remota.mostrarExistencia)
        configStore.saveBdEnDolares(remota.bdEnDolares)
        configStore.saveMostrarPrecioU1(remota.mostrarPrecioU1)
        configStore.saveMostrarPrecioU2(remota.mostrarPrecioU2)
        configStore.saveMostrarPrecioU3(remota.mostrarPrecioU3)
        configStore.saveMostrarExUnidad(remota.mostrarExUnidad)
        configStore.saveBusquedaDescripcion(remota.busquedaDescripcion)
        configStore.saveTemaIndex(remota.temaIndex)
        configStore.saveNota(remota.nota)
        configStore.saveInstagram(remota.instagram)
        configStore.saveTimerSegundos(remota.timerSegundos)
    }

    /**
     * Each edit clears testResult to Idle, so an earlier Success never refers to values that have
     * since changed.
     */
    fun onHostChange(v: String)     = resetTest { it.copy(host = v) }
    fun onPortChange(v: String)     = resetTest { it.copy(port = v) }
    fun onDatabaseChange(v: String) = resetTest { it.copy(database = v) }
    fun onUsernameChange(v: String) = resetTest { it.copy(username = v) }
    fun onPasswordChange(v: String) = resetTest { it.copy(password = v) }

    fun probarConexion() {
        // When required fields are missing, this sets an Error state and starts no coroutine.
        val cfg = buildConfig() ?: run {
            _uiState.update {
                it.copy(
                    testResult = TestResult.Error("Completa host, base de datos y usuario")
                )
            }
            return
        }
        _uiState.update { it.copy(testResult = TestResult.Testing) }
        viewModelScope.launch {
            // The config was captured before launch, so edits made while the test runs do not
            // change which values are tested.
            val result = withContext(Dispatchers.IO) { dataSource.testConnection(cfg) }
            _uiState.update {
                it.copy(
                    testResult = if (result.isSuccess)
                        TestResult.Success
                    else
                        TestResult.Error(traducirError(result.exceptionOrNull()))
                )
            }
        }
    }

    fun guardarYContinuar() {
        // Returns with no state change when required fields are blank. A successful test is not
        // required before saving.
        val cfg = buildConfig() ?: return
        configStore.saveConfig(cfg)
        _uiState.update { it.copy(guardado = true) }
    }

    private fun resetTest(block: (ConfigUiState) -> ConfigUiState) {
        // The block's result is copied again, so testResult ends up Idle whatever the block set.
        _uiState.update { block(it).copy(testResult = TestResult.Idle) }
    }

    private fun buildConfig(): SqlServerConfig? {
        val s = _uiState.value
        // Host, database and username are required, while port and password may be blank.
        if (s.host.isBlank() || s.database.isBlank() || s.username.isBlank()) return null
        return SqlServerConfig(
            host     = s.host.trim(),
            port     = s.port.trim().ifBlank { "1433" },
            database = s.database.trim(),
            user     = s.username.trim(),
            password = s.password
        )
    }

    private fun traducirError(e: Throwable?): String {
        // A null throwable or a null message both give the generic text.
        val msg = e?.message ?: return "Error desconocido"
        // Checks run in order and the first substring match wins, so a message containing both
        // "Login failed" and "timeout" gets the credentials text. Unmatched messages pass through
        // unchanged.
        return when {
            msg.contains("Connection refused", ignoreCase = true) ->
                "Conexión rechazada. Verifica la IP y el puerto."
            msg.contains("Login failed", ignoreCase = true) ->
                "Usuario o contraseña de SQL incorrectos."
            msg.contains("Unknown host", ignoreCase = true) ->
                "Host no encontrado. Verifica la IP del servidor."
            msg.contains("timeout", ignoreCase = true) ->
                "Tiempo de espera agotado. Verifica la red."
            // Uses the database currently in the form, which may differ from the one tested if it
            // was edited meanwhile.
            msg.contains("Cannot open database", ignoreCase = true) ->
                "Base de datos '${_uiState.value.database}' no encontrada."
            msg.contains("Network is unreachable", ignoreCase = true) ->
                "Red no disponible. Verifica WiFi o Ethernet."
            else -> msg
        }
    }

    companion object {
        /**
         * Builds the ViewModel from the shared AppDependencies container, so ViewModelProvider can
         * create it without arguments.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ConfiguracionViewModel(
                    AppDependencies.container.configStore,
                    AppDependencies.container.dataSource,
                    AppDependencies.container.repository
                )
            }
        }
    }
}
