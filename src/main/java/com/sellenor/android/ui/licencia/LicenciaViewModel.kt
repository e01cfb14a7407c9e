/*
 * Validates a user's licence. It normalizes the typed login, looks up the user's channel over
 * HTTP, reads the serial from the repository, registers the licence with a POST, and saves the
 * result in the store, all on the IO dispatcher. The screen follows a StateFlow that moves to
 * Loading and then to Success or Error. On any failure, a licence the store still deems valid
 * yields Success from the stored fields instead of Error. The factory takes both dependencies from
 * AppDependencies.container.
 */
package com.sellenor.android.ui.licencia

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.sellenor.android.data.LicenciaStore
import com.sellenor.android.data.SqlServerRepository
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.model.Channel
import com.sellenor.android.model.License
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class LicenciaViewModel(
    private val store: LicenciaStore,
    private val repository: SqlServerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<LicenciaUiState>(LicenciaUiState.Idle)
    val uiState: StateFlow<LicenciaUiState> = _uiState.asStateFlow()

    /**
     * Seeds the field with the stored login so a returning user sees it filled in; a null stored
     * value becomes an empty string.
     */
    private val _correo = MutableStateFlow(store.correo ?: "")
    val correo: StateFlow<String> = _correo.asStateFlow()

    fun onCorreoChange(value: String) { _correo.value = value }

    fun validar() {
        val correoNorm = _correo.value.trim().lowercase()
        if (correoNorm.isBlank()) {
            _uiState.value = LicenciaUiState.Error("Ingresa tu correo o usuario")
            return
        }

        // Nothing blocks a second call while loading, so each call starts its own independent
        // request.
        _uiState.value = LicenciaUiState.Loading

        viewModelScope.launch {
            try {
                // 1. Validar con API en IO y devolver empresa, nombre y fecha de vencimiento
                val (empresa, nombre, fechaVenc) = withContext(Dispatchers.IO) {
                    val gson = Gson()
                    // A new client is built on every call with 30-second connect and read
                    // timeouts; a timeout throws and ends in the catch below.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build()

                    // BuscarDatosCanal
                    val login = URLEncoder.encode(correoNorm, "UTF-8")
                    val urlCanal = "https://api.example/api/v1/BuscarDatosCanal?login=$login"
                    val canalResp = client.newCall(Request.Builder().url(urlCanal).get().build()).execute()
                    val canalJson = canalResp.body?.string() ?: ""
                    Log.d("LICENCIA", "Canal: $canalJson")

                    val canalList = gson.fromJson<List<Channel>>(canalJson, object : TypeToken<List<Channel>>() {}.type)
                    // Only the first channel in the list is used; an empty list ends validation
                    // with "Usuario no encontrado".
                    val canal = canalList.firstOrNull() ?: throw Exception("Usuario no encontrado")
                    // Only an inactivo value of exactly 1 rejects the user; any other value
                    // passes.
                    if (canal.inactivo == 1) throw Exception("Usuario no encontrado o inactivo")

                    // Leer NroSerial
                    val serialResult = repository.getNroSerial()
                    // onFailure rethrows with a readable message, so getOrThrow below only runs
                    // when the read succeeded.
                    serialResult.onFailure { throw Exception("No se pudo leer el serial: ${it.message}") }
                    val serial = serialResult.getOrThrow()
                    if (serial.isBlank()) throw Exception("NroSerial vacío en SACONF")

                    // GuardarLicencia
                    val cliente = URLEncoder.encode(canal.empresa, "UTF-8")
                    val ser = URLEncoder.encode(serial, "UTF-8")
                    // The licence request combines the channel's id_usuario and empresa with the
                    // serial, while codsistema and newversion are fixed.
                    val urlLic = "https://api.example/api/v1/GuardarLicencia?id_usuario=${canal.id_usuario}&codsistema=27&cliente=$cliente&serial=$ser&newversion=1"
                    val licReq = Request.Builder().url(urlLic)
                        .post(RequestBody.create(null, ByteArray(0))).build()
                    val licResp = client.newCall(licReq).execute()
                    val licJson = licResp.body?.string() ?: ""
                    Log.d("LICENCIA", "Licencia: $licJson")

                    val licList = gson.fromJson<List<License>>(licJson, object : TypeToken<List<License>>() {}.type)
                    val licencia = licList.firstOrNull() ?: throw Exception("No se recibió respuesta de licencia")
                    if (licencia.inactivo == 1) throw Exception("Licencia inactiva. Contacte a ACME SOFTWARE")

                    // Guardar licencia
                    store.saveLicencia(correoNorm, licencia.fecha_venc, canal.empresa, canal.nombre, licencia.inactivo)
                    store.saveUltimaValidacion()

                    // Returned as a Triple and destructured into empresa, nombre and fechaVenc
                    // outside the IO block.
                    Triple(canal.empresa, canal.nombre, licencia.fecha_venc)
                }

                // 2. Éxito
                _uiState.value = LicenciaUiState.Success(
                    empresa = empresa,
                    nombre = nombre,
                    fechaVenc = fechaVenc
                )

            } catch (e: Exception) {
                // Any exception ends here, whether network, parsing, serial read, or an inactive
                // user or licence.
                Log.e("LICENCIA", "Error: ${e.message}", e)

                // 3. Modo offline
                if (store.hasLicenciaValida()) {
                    store.saveUltimaValidacion()
                    _uiState.value = LicenciaUiState.Success(
                        empresa = store.empresa ?: "",
                        nombre = store.nombre ?: "",
                        fechaVenc = store.fechaVenc ?: ""
                    )
                } else {
                    // Shows the exception's own message, e.g. "Usuario no encontrado"; a null
                    // message becomes "Error desconocido".
                    _uiState.value = LicenciaUiState.Error(e.message ?: "Error desconocido")
                }
            }
        }
    }

    companion object {
        /**
         * The constructor takes parameters, so ViewModelProvider needs this factory to build the
         * model from the app-wide container.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                LicenciaViewModel(
                    store = AppDependencies.container.licenciaStore,
                    repository = AppDependencies.container.repository
                )
            }
        }
    }
}
