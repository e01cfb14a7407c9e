/*
 * Backs the kiosk settings screen with a single StateFlow of KioskoConfigUiState, seeded once from
 * ConfigStore when constructed. Field edits only change that state; save methods copy it into
 * ConfigStore, and most of them then launch sincronizarRemoto, which rebuilds a remote config from
 * ConfigStore (not from the UI state) and hands it to the repository. Connection fields follow a
 * separate path: any edit resets the test result, probarConexion checks them through the data
 * source, and guardarConexion persists them. Flags such as preferenciasGuardadas, topProductos and
 * pdfError are one-shot signals the screen clears through the consumir methods.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.sellenor.android.data.ConfigStore
import com.sellenor.android.data.SqlServerConfig
import com.sellenor.android.data.SqlServerDataSource
import com.sellenor.android.data.SqlServerRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class KioskoConfigViewModel(
    private val configStore: ConfigStore,
    private val dataSource: SqlServerDataSource,
    private val repository: SqlServerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(KioskoConfigUiState())
    val uiState: StateFlow<KioskoConfigUiState> = _uiState.asStateFlow()

    /**
     * Runs once, so later ConfigStore changes made elsewhere are not reflected. With no stored SQL
     * config every connection field starts blank except the port, which defaults to "1433".
     */
    init {
        val cfg = configStore.getConfig()
        _uiState.update { it.copy(
            logoPath        = configStore.logoPath,
            mostrarPrecio1  = configStore.mostrarPrecio1,
            mostrarPrecio2  = configStore.mostrarPrecio2,
            mostrarPrecio3  = configStore.mostrarPrecio3,
            mostrarExistencia = configStore.mostrarExistencia,
            bdEnDolares     = configStore.bdEnDolares,
            temaIndex       = configStore.temaIndex,
            host        = cfg?.host     ?: "",
            port        = cfg?.port     ?: "1433",
            database    = cfg?.database ?: "",
            username    = cfg?.user     ?: "",
            password    = cfg?.password ?: "",
            nota        = configStore.nota,
            instagram   = configStore.instagram
        )}
    }

    /**
     * The path is saved before syncing because sincronizarRemoto reads configStore.logoPath, not
     * the UI state.
     */
    fun onLogoSeleccionado(path: String) {
        configStore.saveLogoPath(path)
        _uiState.update { it.copy(logoPath = path) }
        viewModelScope.launch { sincronizarRemoto() }
    }

    /**
     * This flag lives only in ConfigStore, not in the UI state; the sync picks it up from there.
     */
    fun onLogoTieneFondoCambiado(valor: Boolean) {
        configStore.saveLogoTieneFondo(valor)
        // Avisa a los observadores del contenedor que el logo cambió.
        com.sellenor.android.di.AppDependencies.container
            .logoActualizadoFlow.tryEmit(Unit)
        viewModelScope.launch { sincronizarRemoto() }
    }

    /**
     * Saves nothing itself: it only pushes saludoVozHabilitado and saludoVozFrase as ConfigStore
     * already holds them, so those must be stored before this is called.
     */
    fun guardarSaludo() {
        viewModelScope.launch { sincronizarRemoto() }
    }

    // ── Preferencias ──────────────────────────────────────────────────────

    fun onMostrarPrecio1Change(v: Boolean)    { _uiState.update { it.copy(mostrarPrecio1 = v) } }
    fun onMostrarPrecio2Change(v: Boolean)    { _uiState.update { it.copy(mostrarPrecio2 = v) } }
    fun onMostrarPrecio3Change(v: Boolean)    { _uiState.update { it.copy(mostrarPrecio3 = v) } }
    fun onMostrarExistenciaChange(v: Boolean) { _uiState.update { it.copy(mostrarExistencia = v) } }
    fun onBdEnDolaresChange(v: Boolean)       { _uiState.update { it.copy(bdEnDolares = v) } }

    /**
     * The five flags are taken from one state snapshot. preferenciasGuardadas stays true until
     * consumirPreferenciasGuardadas resets it.
     */
    fun guardarPreferencias() {
        val s = _uiState.value
        configStore.savePreferencias(
            s.mostrarPrecio1, s.mostrarPrecio2, s.mostrarPrecio3,
            s.mostrarExistencia, s.bdEnDolares
        )
        _uiState.update { it.copy(preferenciasGuardadas = true) }
        viewModelScope.launch { sincronizarRemoto() }
    }

    // ── Sincronización remota ──────────────────────────────────────────
    private suspend fun sincronizarRemoto() {
        // Every value below comes from ConfigStore, so unsaved edits on screen are never sent.
        // Each caller launches its own coroutine, so syncs are not serialized. Failures are only
        // logged and the UI state is not updated.
        try {
            // A logo that cannot be read leaves logoBase64 null instead of aborting the sync. The
            // whole file is loaded into memory, and Base64.DEFAULT inserts line breaks into the
            // encoded text.
            val logoBytesBase64: String? = configStore.logoPath?.let { path ->
                try {
                    // The read runs on the IO dispatcher; the Base64 encoding then runs on the
                    // caller's dispatcher.
                    val bytes = withContext(Dispatchers.IO) { File(path).readBytes() }
                    android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
                } catch (e: Throwable) {
                    null
                }
            }

            val config = com.sellenor.android.model.SelleNorConfigRemota(
                mostrarPrecio1         = configStore.mostrarPrecio1,
                mostrarPrecio2         = configStore.mostrarPrecio2,
                mostrarPrecio3         = configStore.mostrarPrecio3,
                mostrarExistencia      = configStore.mostrarExistencia,
                bdEnDolares            = configStore.bdEnDolares,
                mostrarPrecioU1        = configStore.mostrarPrecioU1,
                mostrarPrecioU2        = configStore.mostrarPrecioU2,
                mostrarPrecioU3        = configStore.mostrarPrecioU3,
                mostrarExUnidad        = configStore.mostrarExUnidad,
                busquedaDescripcion    = configStore.busquedaDescripcion,
                temaIndex              = configStore.temaIndex,
                nota                   = configStore.nota,
                instagram              = configStore.instagram,
                timerSegundos          = configStore.timerSegundos,
                logoBase64             = logoBytesBase64,
                saludoVozHabilitado    = configStore.saludoVozHabilitado,
                saludoVozFrase         = configStore.saludoVozFrase,
                logoTieneFondo         = configStore.logoTieneFondo
            )
            repository.saveConfigRemota(config)
        } catch (e: Exception) {
            // Only a warning is logged; the next save triggers a fresh full sync.
            android.util.Log.w("KioskoConfigVM", "Error sincronizando config remota: ${e.message}")
        }
    }

    fun consumirPreferenciasGuardadas() {
        _uiState.update { it.copy(preferenciasGuardadas = false) }
    }

    // ── Tema ──────────────────────────────────────────────────────────

    fun onTemaIndexChange(index: Int) {
        // Unlike the preference toggles, a theme change is saved and synced immediately.
        configStore.saveTemaIndex(index)
        _uiState.update { it.copy(temaIndex = index) }
        viewModelScope.launch { sincronizarRemoto() }
    }

    // ── Nota y Red Social ─────────────────────────────────────────────

    fun onNotaChange(v: String)      { _uiState.update { it.copy(nota = v) } }
    fun onInstagramChange(v: String) { _uiState.update { it.copy(instagram = v) } }

    fun guardarNota() {
        val s = _uiState.value
        configStore.saveNota(s.nota)
        configStore.saveInstagram(s.instagram)
        viewModelScope.launch { sincronizarRemoto() }
    }

    // ── Conexión ───────────────────────────────────────────────────────

    fun onHostChange(v: String)     { resetTest { copy(host = v) } }
    fun onPortChange(v: String)     { resetTest { copy(port = v) } }
    fun onDatabaseChange(v: String) { resetTest { copy(database = v) } }
    fun onUsernameChange(v: String) { resetTest { copy(username = v) } }
    fun onPasswordChange(v: String) { resetTest { copy(password = v) } }

    /**
     * Tests the values currently on screen without saving them. Missing required fields give an
     * Error without any network call; otherwise the state shows Testing until the IO-dispatched
     * test completes.
     */
    fun probarConexion() {
        val cfg = buildConfig() ?: run {
            _uiState.update { it.copy(testResult = ConexionResult.Error("Completa host, base de datos y usuario")) }
            return
        }
        _uiState.update { it.copy(testResult = ConexionResult.Testing) }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { dataSource.testConnection(cfg) }
            _uiState.update { it.copy(
                testResult = result.fold(
                    onSuccess = { ConexionResult.Success },
                    onFailure = { ConexionResult.Error(traducirError(it)) }
                )
            )}
        }
    }

    /**
     * Returns silently when required fields are blank, and stores the config without testing it
     * first.
     */
    fun guardarConexion() {
        val cfg = buildConfig() ?: return
        configStore.saveConfig(cfg)
    }

    /**
     * The edit is applied first, then testResult is forced to Idle in the same atomic update.
     */
    private fun resetTest(block: KioskoConfigUiState.() -> KioskoConfigUiState) =
        _uiState.update { it.block().copy(testResult = ConexionResult.Idle) }

    /**
     * Host, database and user must be non-blank. Text fields are trimmed except the password, and
     * a blank port falls back to the default, e.g. port "  " gives "1433", host " srv " gives
     * "srv".
     */
    private fun buildConfig(): SqlServerConfig? {
        val s = _uiState.value
        if (s.host.isBlank() || s.database.isBlank() || s.username.isBlank()) return null
        return SqlServerConfig(
            host     = s.host.trim(),
            port     = s.port.trim().ifBlank { "1433" },
            database = s.database.trim(),
            user     = s.username.trim(),
            password = s.password
        )
    }

    /**
     * Cases are checked in order and the first substring match wins, so a message containing both
     * "Login failed" and "timeout" yields the credentials text. Unmatched messages are shown as
     * they are, and a null throwable or message gives the generic text.
     */
    private fun traducirError(e: Throwable?): String {
        val msg = e?.message ?: return "Error desconocido"
        return when {
            msg.contains("Connection refused", ignoreCase = true) -> "Conexión rechazada. Verifica IP y puerto."
            msg.contains("Login failed",       ignoreCase = true) -> "Usuario o contraseña SQL incorrectos."
            msg.contains("Unknown host",       ignoreCase = true) -> "Host no encontrado."
            msg.contains("timeout",            ignoreCase = true) -> "Tiempo de espera agotado."
            // The database name comes from the UI state when the error is translated, not from the
            // config that was tested.
            msg.contains("Cannot open database", ignoreCase = true) ->
                "Base de datos '${_uiState.value.database}' no encontrada."
            else -> msg
        }
    }

    // --- Exportación de top productos ---
    fun exportarTopProductos() {
        // exportandoPdf marks the request as running and any previous error is cleared before
        // fetching.
        _uiState.update { it.copy(exportandoPdf = true, pdfError = null) }
        viewModelScope.launch {
            val result = repository.getTopProductos()
            // Exactly one of topProductos or pdfError is set per request, and both remain until
            // the screen consumes them.
            result.onSuccess { lista ->
                _uiState.update { it.copy(exportandoPdf = false, topProductos = lista) }
            }.onFailure { e ->
                _uiState.update { it.copy(exportandoPdf = false, pdfError = e.message ?: "Error al obtener datos") }
            }
        }
    }

    /**
     * Clearing the list stops the screen from handling the same export result again.
     */
    fun consumirTopProductos() {
        _uiState.update { it.copy(topProductos = null) }
    }

    fun consumirPdfError() {
        _uiState.update { it.copy(pdfError = null) }
    }

    companion object {
        /**
         * Dependencies are read from AppDependencies.container when the ViewModel is created, so
         * the container must be initialised before this screen opens.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                KioskoConfigViewModel(
                    configStore = com.sellenor.android.di.AppDependencies.container.configStore,
                    dataSource  = com.sellenor.android.di.AppDependencies.container.dataSource,
                    repository  = com.sellenor.android.di.AppDependencies.container.repository
                )
            }
        }
    }
}
