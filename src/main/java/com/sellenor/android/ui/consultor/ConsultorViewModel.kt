/*
 * Drives a product price-lookup screen. It searches products by typed text, scanned code or
 * description through the repository, checks the locally stored license before each search, and
 * publishes results as UI state plus a one-shot navigation flow. On creation it loads the logo and
 * prepares the tables. It then pulls the remote config into the local store, or seeds the remote
 * table from local values when that table is empty, and revalidates the license in the background.
 * Config and license values live in the local stores, and refrescarConfig copies the ones the
 * screen needs into the UI state after each step. An admin login dialog gates opening the config
 * screen or closing the app through one-shot flags that the UI must consume.
 */
package com.sellenor.android.ui.consultor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.sellenor.android.data.ApiConstants
import com.sellenor.android.data.ConfigStore
import com.sellenor.android.data.LicenciaStore
import com.sellenor.android.data.SqlServerRepository
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.model.SelleNorConfigRemota
import com.sellenor.android.model.Producto
import com.sellenor.android.util.SaludoVozManager
import java.io.File
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the repository, the two local stores and an application context. That context is used only
 * to reach the cache directory for the downloaded logo; the voice engine gets whatever context
 * inicializarSaludo receives.
 */
class ConsultorViewModel(
    internal val repository: SqlServerRepository,
    private val configStore: ConfigStore,
    internal val licenciaStore: LicenciaStore,
    private val appContext: Context
) : ViewModel() {

    companion object {
        /**
         * Builds the view model from the shared AppDependencies container, so every instance made
         * through this factory uses the same repository and stores as the rest of the app.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val c = AppDependencies.container
                ConsultorViewModel(c.repository, c.configStore, c.licenciaStore, c.appContext)
            }
        }
    }

    // ─── Estado principal ─────────────────────────────────────────────────────

    private val _uiState = MutableStateFlow(ConsultorUiState())
    /**
     * Single source of screen state. Every method changes it through update with copy, so updates
     * from different coroutines each apply to the latest value instead of overwriting one another.
     */
    val uiState: StateFlow<ConsultorUiState> = _uiState.asStateFlow()

    /**
     * Null means there is no logo to show: no path is stored, the file is gone, or decoding
     * failed.
     */
    private val _logoBitmap = MutableStateFlow<Bitmap?>(null)
    val logoBitmap: StateFlow<Bitmap?> = _logoBitmap.asStateFlow()

    /**
     * Seeded from the store at construction and refreshed only by recargarPreferenciasLogo, so a
     * change written to the store elsewhere appears here only after the logo-updated signal.
     */
    private val _logoEsquinasRedondeadas = MutableStateFlow(configStore.logoEsquinasRedondeadas)
    val logoEsquinasRedondeadas: StateFlow<Boolean> = _logoEsquinasRedondeadas.asStateFlow()

    /**
     * Has no replay, so a product emitted while nothing collects is lost. The one-slot buffer lets
     * tryEmit succeed without suspending while a collector is still handling the previous product;
     * a second emission while that slot is full is dropped, because tryEmit returns false.
     */
    private val _navegarAResultado = MutableSharedFlow<Producto>(extraBufferCapacity = 1)
    val navegarAResultado: SharedFlow<Producto> = _navegarAResultado.asSharedFlow()

    /** true cuando una búsqueda no encontró el producto */
    var mensajeNoEncontrado by mutableStateOf(false)
        /**
         * Kept as Compose state rather than inside uiState. Each not-found branch sets it and
         * starts its own 3-second timer that clears it.
         */
        internal set

    /** Motor de saludo por voz local (solo activo si saludoVozHabilitado = true) */
    private var saludoManager: SaludoVozManager? = null

    /**
     * The table creation calls must finish before the remote sync reads SelleNor_Config, so all
     * three run in order in one coroutine. refrescarConfig below runs right away with local
     * values, and the sync refreshes again once remote values are stored.
     */
    init {
        // Runs first so a logo already stored locally shows without waiting for the remote sync,
        // which reloads it again if it stores a new one.
        recargarLogo()
        viewModelScope.launch {
            repository.crearTablaLogSiNoExiste()
            repository.crearTablaConfigSiNoExiste()
            sincronizarDesdeRemoto()
        }
        // Escucha cuando se actualiza el logo
        viewModelScope.launch {
            // Each signal rereads the rounded-corner flag and decodes the logo file again. This
            // collection lasts as long as viewModelScope.
            AppDependencies.container.logoActualizadoFlow.collect {
                recargarPreferenciasLogo()
            }
        }
        refrescarConfig()
        // Revalida la licencia en segundo plano
        viewModelScope.launch { revalidarLicenciaRemota() }
    }

    /**
     * Gate used by the search methods. An inactive license blocks and a missing expiry date
     * allows; a date that fails to parse counts as 0 days and therefore blocks. Example: expiry
     * tomorrow gives 1 and allows, expiry today gives 0 and blocks, and yesterday gives -1 and
     * blocks.
     */
    private fun licenciaEstaBloqueada(): Boolean {
        if (licenciaStore.inactivo != 0) return true
        val fec = licenciaStore.fechaVenc ?: return false
        val dias = runCatching {
            ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(fec))
        }.getOrDefault(0L)
        return dias <= 0
    }

    /**
     * Consulta la licencia remota en segundo plano, guarda el resultado en local
     * y refresca los datos de config. No bloquea la UI.
     */
    fun revalidarLicenciaRemota() {
        // Without a stored email nothing is checked, and refrescarConfig is not called either.
        val correo = licenciaStore.correo ?: return
        viewModelScope.launch {
            try {
                // The remote check runs on the IO dispatcher; the store writes and the refresh
                // afterwards run back on the view model's main dispatcher.
                val (inactivo, fechaVenc) = withContext(Dispatchers.IO) {
                    revalidarLicenciaRemotaCoroutine(correo, this@ConsultorViewModel)
                }
                // Only inactivo and fechaVenc come from the remote answer. Empresa and nombre are
                // written back from the store, as empty strings when they were null.
                licenciaStore.saveLicencia(
                    correo, fechaVenc,
                    licenciaStore.empresa ?: "",
                    licenciaStore.nombre  ?: "",
                    inactivo
                )
                // Skipped when the remote call throws, so the last validation time only moves
                // forward on a successful check.
                licenciaStore.saveUltimaValidacion()
                android.util.Log.d("LICENCIA_AUTO", "Licencia actualizada — inactivo=$inactivo fechaVenc=$fechaVenc")
            } catch (e: Exception) {
                // Sin conexión o error de red: se mantiene lo guardado en local
                android.util.Log.w("LICENCIA_AUTO", "Sin conexión al validar licencia: ${e.message}")
            }
            // Siempre refresca la configuración mostrada
            refrescarConfig()
        }
    }

    /**
     * Called for each logo-updated signal. It rereads the corner preference synchronously, then
     * starts the asynchronous logo reload.
     */
    fun recargarPreferenciasLogo() {
        _logoEsquinasRedondeadas.value = configStore.logoEsquinasRedondeadas
        recargarLogo()
    }

    fun recargarLogo() {
        viewModelScope.launch(Dispatchers.IO) {
            // Each early exit clears the bitmap, so a removed or undecodable logo file hides the
            // older logo instead of leaving it on screen.
            val path = configStore.logoPath ?: run { _logoBitmap.value = null; return@launch }
            val file = File(path)
            if (!file.exists()) { _logoBitmap.value = null; return@launch }
            // ARGB_8888 keeps an alpha channel, which the white-removal step needs in order to
            // write transparent pixels.
            val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            var bmp = BitmapFactory.decodeFile(path, opts) ?: run { _logoBitmap.value = null; return@launch }
            // The stored logoTieneFondo flag decides whether near-white pixels are cleared; the
            // remote sync saves this flag before it calls recargarLogo.
            if (configStore.logoTieneFondo) {
                bmp = quitarFondoBlanco(bmp)
            }
            _logoBitmap.value = bmp
        }
    }

    /**
     * Elimina el fondo blanco de un bitmap.
     * Píxeles con RGB > 230 en los 3 canales se vuelven transparentes.
     */
    private fun quitarFondoBlanco(original: Bitmap): Bitmap {
        // Works on a mutable ARGB_8888 copy, so the decoded input bitmap is left as it is. All
        // pixels are read into one array, changed, and written back in a single setPixels call.
        val ancho = original.width
        val alto  = original.height
        val resultado = original.copy(Bitmap.Config.ARGB_8888, true)
        // The array holds width times height Ints, one per pixel in row order, matching the stride
        // ancho passed to getPixels and setPixels.
        val pixels = IntArray(ancho * alto)
        resultado.getPixels(pixels, 0, ancho, 0, 0, ancho, alto)
        for (i in pixels.indices) {
            val pixel = pixels[i]
            // Alpha is ignored; only the three colour bytes are tested. Example: 0xFFF0F0F0 has
            // 240 in each channel and turns transparent, while 0xFFE6FFFF has red at 230, which is
            // not above 230, so it stays.
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8)  and 0xFF
            val b =  pixel         and 0xFF
            if (r > 230 && g > 230 && b > 230) {
                pixels[i] = Color.TRANSPARENT
            }
        }
        resultado.setPixels(pixels, 0, ancho, 0, 0, ancho, alto)
        return resultado
    }

    /**
     * A failed result is ignored and local config stays as it was. A success holding null means
     * the remote table has no row.
     */
    private suspend fun sincronizarDesdeRemoto() {
        val resultado = repository.getConfigRemota()
        if (resultado.isSuccess) {
            val remota = resultado.getOrThrow()
            if (remota == null) {
                // La tabla está vacía: sube la config local actual como arranque
                android.util.Log.i("ConsultorVM", "SelleNor_Config vacía — subiendo config local")
                // The seed row never carries a logo, since buildConfigRemotaDesdeLocal sets
                // logoBase64 to null.
                val local = buildConfigRemotaDesdeLocal()
                repository.saveConfigRemota(local)
            } else {
                // Tabla tiene datos: la BD siempre manda, sobreescribe local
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
                configStore.saveSaludoVozHabilitado(remota.saludoVozHabilitado)
                configStore.saveSaludoVozFrase(remota.saludoVozFrase)
                configStore.saveLogoTieneFondo(remota.logoTieneFondo)

                val logoB64 = remota.logoBase64
                // A blank or missing logo leaves the current logo path untouched.
                if (!logoB64.isNullOrBlank()) {
                    try {
                        val bytes = Base64.decode(logoB64, Base64.DEFAULT)
                        // Always the same file name in the cache directory, so each sync
                        // overwrites the previous download. The path is saved only after the bytes
                        // are written, and a decoding or write error leaves the old path in place.
                        val logoFile = File(appContext.cacheDir, "sellenor_logo.png")
                        logoFile.writeBytes(bytes)
                        configStore.saveLogoPath(logoFile.absolutePath)
                    } catch (e: Exception) {
                        android.util.Log.w("ConsultorVM", "Error decodificando logo: ${e.message}")
                    }
                }
                // Runs after all store writes so the UI state picks up the new theme, logo path
                // and license days; recargarLogo then decodes the file just written.
                refrescarConfig()
                recargarLogo()
            }
        }
    }

    private fun buildConfigRemotaDesdeLocal(): SelleNorConfigRemota {
        return SelleNorConfigRemota(
            mostrarPrecio1          = configStore.mostrarPrecio1,
            mostrarPrecio2          = configStore.mostrarPrecio2,
            mostrarPrecio3          = configStore.mostrarPrecio3,
            mostrarExistencia       = configStore.mostrarExistencia,
            bdEnDolares             = configStore.bdEnDolares,
            mostrarPrecioU1         = configStore.mostrarPrecioU1,
            mostrarPrecioU2         = configStore.mostrarPrecioU2,
            mostrarPrecioU3         = configStore.mostrarPrecioU3,
            mostrarExUnidad         = configStore.mostrarExUnidad,
            busquedaDescripcion     = configStore.busquedaDescripcion,
            temaIndex               = configStore.temaIndex,
            nota                    = configStore.nota,
            instagram               = configStore.instagram,
            timerSegundos           = configStore.timerSegundos,
            logoBase64              = null,
            saludoVozHabilitado     = configStore.saludoVozHabilitado,
            saludoVozFrase          = configStore.saludoVozFrase,
            logoTieneFondo          = configStore.logoTieneFondo
        )
    }

    /**
     * Computes the days left on the license for display: -1 when inactive, Long.MAX_VALUE when
     * there is no expiry date or it can't be parsed, otherwise the days from today to expiry.
     * Unlike licenciaEstaBloqueada, an unparseable date here reads as unlimited, not as 0.
     */
    fun refrescarConfig() {
        val dias = runCatching {
            if (licenciaStore.inactivo != 0) return@runCatching -1L
            val fec = licenciaStore.fechaVenc ?: return@runCatching Long.MAX_VALUE
            ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(fec))
        }.getOrDefault(Long.MAX_VALUE)

        _uiState.update {
            it.copy(logoPath = configStore.logoPath, temaIndex = configStore.temaIndex, diasLicencia = dias)
        }
    }

    // ─── Búsqueda por SKU / Escáner ──────────────────────────────────────────

    fun onSearchTextChange(text: String) {
        // Solo actualiza el campo; no activa la carga
        _uiState.update { it.copy(searchText = text, mensajeError = null) }
    }

    /**
     * Same state change as onSearchTextChange; it fills the field without starting a search.
     */
    fun setSku(codigo: String) {
        _uiState.update { it.copy(searchText = codigo, mensajeError = null) }
    }

    /** Busca el texto escrito en el campo de búsqueda */
    fun buscar() {
        // The license is checked before the blank check, so an empty field still shows the license
        // error when the license is blocked.
        if (licenciaEstaBloqueada()) {
            _uiState.update {
                it.copy(
                    mensajeError = "Licencia vencida o inactiva. Contacte a Proveedor Ejemplo para renovar su licencia."
                )
            }
            return
        }
        // Reads the field at call time and trims spaces. A blank field does nothing and leaves
        // cargando unchanged.
        val sku = _uiState.value.searchText.trim()
        if (sku.isBlank()) return

        _uiState.update { it.copy(cargando = true, mensajeError = null) }
        viewModelScope.launch {
            repository.buscarProducto(sku)
                .onSuccess { producto ->
                    if (producto != null) {
                        // The field is cleared only after a response, so the typed text stays
                        // visible while loading; on failure it is kept.
                        _uiState.update { it.copy(cargando = false, searchText = "") }
                        // Played before navigation is emitted. It only sounds if inicializarSaludo
                        // has already created the voice engine.
                        reproducirSaludoSiCorresponde()
                        _navegarAResultado.tryEmit(producto)
                        // Registro asíncrono de la consulta
                        viewModelScope.launch {
                            repository.registrarLogBusqueda(
                                ApiConstants.LOG_TIPO_SKU,
                                producto.codProd,
                                producto.descrip,
                                producto.precio1,
                                producto.precio2,
                                producto.precio3,
                                1
                            )
                        }
                    } else {
                        // Not-found is shown through mensajeNoEncontrado, not mensajeError, which
                        // stays null.
                        _uiState.update { it.copy(cargando = false, searchText = "") }
                        mensajeNoEncontrado = true
                        // Oculta el aviso de "no encontrado" tras un momento
                        viewModelScope.launch {
                            delay(3000)
                            mensajeNoEncontrado = false
                        }
                    }
                }
                .onFailure { ex ->
                    _uiState.update {
                        it.copy(cargando = false, mensajeError = ex.message ?: "Error de conexión")
                    }
                }
        }
    }

    /** Busca un código recibido directamente y despeja el campo de búsqueda */
    fun buscarCodigo(codigo: String) {
        // Unlike buscar, the blank check comes before the license check, so an empty code never
        // shows the license error.
        val cod = codigo.trim()
        if (cod.isBlank()) return
        if (licenciaEstaBloqueada()) {
            _uiState.update {
                it.copy(
                    mensajeError = "Licencia vencida o inactiva. Contacte a Proveedor Ejemplo."
                )
            }
            return
        }
        // Limpia el campo visualmente en cuanto llega el código, antes del await
        _uiState.update { it.copy(searchText = "", cargando = true, mensajeError = null) }
        viewModelScope.launch {
            repository.buscarProducto(cod)
                .onSuccess { producto ->
                    if (producto != null) {
                        _uiState.update { it.copy(cargando = false) }
                        reproducirSaludoSiCorresponde()
                        _navegarAResultado.tryEmit(producto)
                        // Registro asíncrono de la consulta
                        viewModelScope.launch {
                            // Logged with the barcode type, while buscar logs the same kind of
                            // lookup with the SKU type.
                            repository.registrarLogBusqueda(
                                ApiConstants.LOG_TIPO_BARRAS,
                                producto.codProd,
                                producto.descrip,
                                producto.precio1,
                                producto.precio2,
                                producto.precio3,
                                1
                            )
                        }
                    } else {
                        _uiState.update { it.copy(cargando = false) }
                        mensajeNoEncontrado = true
                        // Oculta el aviso de "no encontrado" tras un momento
                        viewModelScope.launch {
                            delay(3000)
                            mensajeNoEncontrado = false
                        }
                    }
                }
                .onFailure { ex ->
                    _uiState.update {
                        it.copy(cargando = false, mensajeError = ex.message ?: "Error de conexión")
                    }
                }
        }
    }

    /**
     * Clears only the error text; the search field and results are kept.
     */
    fun limpiarError() {
        _uiState.update { it.copy(mensajeError = null) }
    }

    // ─── Búsqueda por Descripción ─────────────────────────────────────────────

    fun buscarPorDescripcion(descripcion: String) {
        // The description is passed to the repository untrimmed; only an all-blank one is
        // rejected.
        if (descripcion.isBlank()) return
        if (licenciaEstaBloqueada()) {
            _uiState.update { it.copy(mensajeError = "Licencia vencida o inactiva. Contacte a Proveedor Ejemplo para renovar su licencia.") }
            return
        }
        _uiState.update { it.copy(cargando = true, mensajeError = null) }
        viewModelScope.launch {
            repository.buscarPorDescripcion(descripcion)
                .onSuccess { lista ->
                    when {
                        lista.isEmpty() -> {
                            _uiState.update { it.copy(cargando = false) }
                            mensajeNoEncontrado = true
                            // Oculta el aviso de "no encontrado" tras un momento
                            viewModelScope.launch {
                                delay(3000)
                                mensajeNoEncontrado = false
                            }
                        }
                        // A single match is fetched again by its code so navigation gets a full
                        // product; cargando stays true until this second lookup answers.
                        lista.size == 1 -> {
                            // Un solo resultado → navega directo al detalle
                            repository.buscarProducto(lista.first().codProd)
                                .onSuccess { producto ->
                                    _uiState.update { it.copy(cargando = false, searchText = "") }
                                    if (producto != null) {
                                        _navegarAResultado.tryEmit(producto)
                                        viewModelScope.launch {
                                            repository.registrarLogBusqueda(
                                                ApiConstants.LOG_TIPO_DESCRIPCION, producto.codProd, producto.descrip,
                                                producto.precio1, producto.precio2, producto.precio3, 1
                                            )
                                        }
                                    } else {
                                        // The match from the description list may not be found
                                        // when fetched by code, and that case is shown as not
                                        // found.
                                        mensajeNoEncontrado = true
                                        viewModelScope.launch {
                                            delay(3000)
                                            mensajeNoEncontrado = false
                                        }
                                    }
                                }
                                .onFailure { ex ->
                                    _uiState.update { it.copy(cargando = false, mensajeError = ex.message ?: "Error de conexión") }
                                }
                        }
                        else -> {
                            // Múltiples resultados → se publican para que el usuario elija
                            _uiState.update { it.copy(cargando = false, resultadosBusqueda = lista) }
                        }
                    }
                }
                .onFailure { ex ->
                    _uiState.update { it.copy(cargando = false, mensajeError = ex.message ?: "Error de conexión") }
                }
        }
    }

    /**
     * Clears the list before the lookup, so the picker closes at once. If the product comes back
     * null, nothing is shown and no not-found message is set.
     */
    fun seleccionarProductoBusqueda(codProd: String) {
        _uiState.update { it.copy(cargando = true, resultadosBusqueda = emptyList()) }
        viewModelScope.launch {
            repository.buscarProducto(codProd)
                .onSuccess { producto ->
                    _uiState.update { it.copy(cargando = false) }
                    if (producto != null) {
                        _navegarAResultado.tryEmit(producto)
                        viewModelScope.launch {
                            repository.registrarLogBusqueda(
                                ApiConstants.LOG_TIPO_DESCRIPCION, producto.codProd, producto.descrip,
                                producto.precio1, producto.precio2, producto.precio3, 1
                            )
                        }
                    }
                }
                .onFailure { ex ->
                    _uiState.update { it.copy(cargando = false, mensajeError = ex.message ?: "Error de conexión") }
                }
        }
    }

    /**
     * Empties the description results without any lookup.
     */
    fun limpiarResultadosBusqueda() {
        _uiState.update { it.copy(resultadosBusqueda = emptyList()) }
    }

    // ─── Verificación de Admin ────────────────────────────────────────────────

    fun mostrarLoginDialog() {
        // Both dialog openers record in loginIntent why the dialog was opened; validarLogin uses
        // it to choose which flag to raise.
        _uiState.update { it.copy(mostrarLoginDialog = true, loginIntent = LoginIntent.CONFIG, errorLogin = null) }
    }

    fun mostrarLoginDialogCerrar() {
        _uiState.update { it.copy(mostrarLoginDialog = true, loginIntent = LoginIntent.CERRAR, errorLogin = null) }
    }

    fun ocultarLoginDialog() {
        _uiState.update { it.copy(mostrarLoginDialog = false, loginIntent = LoginIntent.NINGUNO, errorLogin = null) }
    }

    /**
     * Only the one hardcoded user code passes, compared after trimming and uppercasing. Any other
     * code is rejected at once, without a server call.
     */
    fun validarLogin(codUsua: String, clave: String) {
        val usuario = codUsua.trim().uppercase()
        if (usuario != "001") {
            _uiState.update { it.copy(errorLogin = "Acceso denegado") }
            return
        }
        _uiState.update { it.copy(cargandoLogin = true, errorLogin = null) }
        viewModelScope.launch {
            repository.getAdminClave()
                .onSuccess { claveReal ->
                    if (!claveReal.isNullOrBlank() && clave.trim().equals(claveReal.trim(), ignoreCase = true)) {
                        // Read before the update resets loginIntent to NINGUNO; read afterwards,
                        // both flags would come out false.
                        val intent = _uiState.value.loginIntent
                        _uiState.update {
                            it.copy(
                                mostrarLoginDialog  = false,
                                loginIntent         = LoginIntent.NINGUNO,
                                cargandoLogin       = false,
                                abrirPantallaConfig = intent == LoginIntent.CONFIG,
                                abrirCerrarApp      = intent == LoginIntent.CERRAR
                            )
                        }
                    } else {
                        _uiState.update { it.copy(cargandoLogin = false, errorLogin = "Acceso denegado") }
                    }
                }
                .onFailure { ex ->
                    _uiState.update { it.copy(cargandoLogin = false, errorLogin = ex.message ?: "Error de conexión") }
                }
        }
    }

    /**
     * One-shot flags: each stays true until the UI calls its consume method.
     */
    fun consumirLoginExitoso() {
        _uiState.update { it.copy(abrirPantallaConfig = false) }
    }

    fun consumirCerrarExitoso() {
        _uiState.update { it.copy(abrirCerrarApp = false) }
    }

    // ─── Saludo por voz local ─────────────────────────────────────────────────

    /** Inicializa el motor de voz con el contexto Android si el saludo está habilitado */
    fun inicializarSaludo(context: Context) {
        // Creates the engine only once, and only if the greeting is enabled at this moment. If the
        // greeting is enabled later, this must be called again.
        if (configStore.saludoVozHabilitado && saludoManager == null) {
            saludoManager = SaludoVozManager(context)
        }
    }

    /** Reproduce el saludo configurado si está habilitado */
    fun reproducirSaludoSiCorresponde() {
        // Checks the stored flag on each call, so disabling the greeting stops playback even when
        // the engine exists.
        if (!configStore.saludoVozHabilitado) return
        saludoManager?.saludar(configStore.saludoVozFrase)
    }

    /**
     * Releases the voice engine and drops the reference when the view model goes away; the base
     * class cancels the coroutines in viewModelScope.
     */
    override fun onCleared() {
        saludoManager?.liberar()
        saludoManager = null
        super.onCleared()
    }
}
