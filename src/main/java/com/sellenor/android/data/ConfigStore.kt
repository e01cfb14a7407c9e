/*
 * Keeps the SQL Server connection data and the kiosk's display preferences in the private
 * SharedPreferences file "sellenor_config". The connection only counts as saved once a host is
 * stored: getConfig returns null until then, and hasConfig builds on getConfig. Each display
 * property reads its key again on every access and falls back to the matching field of a default
 * SelleNorConfigRemota, so nothing is cached and a save is visible to the next read. Every
 * single-value save goes through put, which opens its own editor and applies it, so
 * savePreferencias is five separate writes in a row.
 */
package com.sellenor.android.data

import android.content.Context
import com.sellenor.android.model.SelleNorConfigRemota

/**
 * Configuración local (SharedPreferences): la conexión al SQL Server y las preferencias de
 * pantalla, con los valores por defecto de [SelleNorConfigRemota].
 */
class ConfigStore(context: Context) {

    /**
     * MODE_PRIVATE keeps the file readable only by this app's uid; every getter and setter in the
     * class shares this one instance.
     */
    private val prefs = context.getSharedPreferences("sellenor_config", Context.MODE_PRIVATE)
    /**
     * A default-constructed SelleNorConfigRemota supplies every fallback below except logoPath and
     * logoEsquinasRedondeadas, so changing its defaults changes what a fresh install shows.
     */
    private val def = SelleNorConfigRemota()

    // ── Conexión ──────────────────────────────────────────────────────────

    fun getConfig(): SqlServerConfig? {
        // The host key alone decides whether a connection exists; the other keys fall back, so a
        // store holding only "host" yields port "1433" and empty database, user and password.
        val host = prefs.getString("host", null) ?: return null
        return SqlServerConfig(
            host     = host,
            port     = prefs.getString("port", "1433") ?: "1433",
            database = prefs.getString("database", "") ?: "",
            user     = prefs.getString("user", "") ?: "",
            password = prefs.getString("password", "") ?: ""
        )
    }

    /**
     * Builds the full config only to test it for null, so it is true exactly when a host has been
     * saved.
     */
    fun hasConfig(): Boolean = getConfig() != null

    fun saveConfig(cfg: SqlServerConfig) {
        // All five keys go through one editor and one apply, so the in-memory values change
        // together and the disk write happens in the background.
        prefs.edit()
            .putString("host", cfg.host)
            .putString("port", cfg.port)
            .putString("database", cfg.database)
            .putString("user", cfg.user)
            .putString("password", cfg.password)
            .apply()
    }

    // ── Preferencias de pantalla ──────────────────────────────────────────

    val mostrarPrecio1: Boolean get() = prefs.getBoolean("mostrarPrecio1", def.mostrarPrecio1)
    val mostrarPrecio2: Boolean get() = prefs.getBoolean("mostrarPrecio2", def.mostrarPrecio2)
    val mostrarPrecio3: Boolean get() = prefs.getBoolean("mostrarPrecio3", def.mostrarPrecio3)
    val mostrarExistencia: Boolean get() = prefs.getBoolean("mostrarExistencia", def.mostrarExistencia)
    val bdEnDolares: Boolean get() = prefs.getBoolean("bdEnDolares", def.bdEnDolares)
    val mostrarPrecioU1: Boolean get() = prefs.getBoolean("mostrarPrecioU1", def.mostrarPrecioU1)
    val mostrarPrecioU2: Boolean get() = prefs.getBoolean("mostrarPrecioU2", def.mostrarPrecioU2)
    val mostrarPrecioU3: Boolean get() = prefs.getBoolean("mostrarPrecioU3", def.mostrarPrecioU3)
    val mostrarExUnidad: Boolean get() = prefs.getBoolean("mostrarExUnidad", def.mostrarExUnidad)
    val busquedaDescripcion: Boolean get() = prefs.getBoolean("busquedaDescripcion", def.busquedaDescripcion)
    val temaIndex: Int get() = prefs.getInt("temaIndex", def.temaIndex)
    /**
     * The elvis covers getString's nullable return type, so callers always get a non-null String.
     */
    val nota: String get() = prefs.getString("nota", def.nota) ?: def.nota
    val instagram: String get() = prefs.getString("instagram", def.instagram) ?: def.instagram
    val timerSegundos: Int get() = prefs.getInt("timerSegundos", def.timerSegundos)
    val saludoVozHabilitado: Boolean get() = prefs.getBoolean("saludoVozHabilitado", def.saludoVozHabilitado)
    val saludoVozFrase: String get() = prefs.getString("saludoVozFrase", def.saludoVozFrase) ?: def.saludoVozFrase
    val logoTieneFondo: Boolean get() = prefs.getBoolean("logoTieneFondo", def.logoTieneFondo)
    /**
     * This is the only property without a stored default, so null means no logo path has been
     * saved or it was cleared through saveLogoPath(null).
     */
    val logoPath: String? get() = prefs.getString("logoPath", null)
    /**
     * The default here is a literal false instead of a field of def.
     */
    val logoEsquinasRedondeadas: Boolean get() = prefs.getBoolean("logoEsquinasRedondeadas", false)

    /**
     * Each of these single setters commits alone through put, so saving several values costs one
     * editor per value.
     */
    fun saveMostrarPrecio1(v: Boolean) = put("mostrarPrecio1", v)
    fun saveMostrarPrecio2(v: Boolean) = put("mostrarPrecio2", v)
    fun saveMostrarPrecio3(v: Boolean) = put("mostrarPrecio3", v)
    fun saveMostrarExistencia(v: Boolean) = put("mostrarExistencia", v)
    fun saveBdEnDolares(v: Boolean) = put("bdEnDolares", v)
    fun saveMostrarPrecioU1(v: Boolean) = put("mostrarPrecioU1", v)
    fun saveMostrarPrecioU2(v: Boolean) = put("mostrarPrecioU2", v)
    fun saveMostrarPrecioU3(v: Boolean) = put("mostrarPrecioU3", v)
    fun saveMostrarExUnidad(v: Boolean) = put("mostrarExUnidad", v)
    fun saveBusquedaDescripcion(v: Boolean) = put("busquedaDescripcion", v)
    fun saveTemaIndex(v: Int) = put("temaIndex", v)
    fun saveNota(v: String) = put("nota", v)
    fun saveInstagram(v: String) = put("instagram", v)
    fun saveTimerSegundos(v: Int) = put("timerSegundos", v)
    fun saveSaludoVozHabilitado(v: Boolean) = put("saludoVozHabilitado", v)
    fun saveSaludoVozFrase(v: String) = put("saludoVozFrase", v)
    fun saveLogoTieneFondo(v: Boolean) = put("logoTieneFondo", v)
    /**
     * put sends null to putString, which Android treats as removing the key, so logoPath reads
     * null again afterwards.
     */
    fun saveLogoPath(v: String?) = put("logoPath", v)
    fun saveLogoEsquinasRedondeadas(v: Boolean) = put("logoEsquinasRedondeadas", v)

    /** Guarda juntas las columnas de precio, existencia y moneda. */
    fun savePreferencias(precio1: Boolean, precio2: Boolean, precio3: Boolean, existencia: Boolean, bdEnDolares: Boolean) {
        // These five calls are five independent applies; a reader running between them can see a
        // mix of old and new values.
        saveMostrarPrecio1(precio1)
        saveMostrarPrecio2(precio2)
        saveMostrarPrecio3(precio3)
        saveMostrarExistencia(existencia)
        saveBdEnDolares(bdEnDolares)
    }

    /**
     * Chooses the editor method by runtime type: Boolean and Int have their own branch, and
     * anything else, null included, is cast to String?; a value of any other type, such as a Long,
     * throws ClassCastException.
     */
    private fun put(key: String, v: Any?) {
        prefs.edit().apply {
            when (v) {
                is Boolean -> putBoolean(key, v)
                is Int     -> putInt(key, v)
                else       -> putString(key, v as String?)
            }
        }.apply()
    }
}
