package com.sellenor.android.data

import android.content.Context
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Licencia guardada localmente tras la última validación con el servicio de licencias.
 */
class LicenciaStore(context: Context) {

    companion object {
        /** Días tras la última validación en que la licencia debe revalidarse. */
        const val DIAS_REVALIDACION = 7L
    }

    private val prefs = context.getSharedPreferences("sellenor_licencia", Context.MODE_PRIVATE)

    val correo: String? get() = prefs.getString("correo", null)
    val empresa: String? get() = prefs.getString("empresa", null)
    val nombre: String? get() = prefs.getString("nombre", null)
    val fechaVenc: String? get() = prefs.getString("fechaVenc", null)
    val inactivo: Int get() = prefs.getInt("inactivo", 0)

    fun saveLicencia(correo: String, fechaVenc: String?, empresa: String, nombre: String, inactivo: Int) {
        prefs.edit()
            .putString("correo", correo)
            .putString("fechaVenc", fechaVenc)
            .putString("empresa", empresa)
            .putString("nombre", nombre)
            .putInt("inactivo", inactivo)
            .apply()
    }

    fun saveUltimaValidacion() {
        prefs.edit().putLong("ultimaValidacion", System.currentTimeMillis()).apply()
    }

    fun hasLicenciaGuardada(): Boolean = correo != null

    /**
     * A stored licence that is active and not expired: a missing date never expires, while a date
     * that is today, past or unparsable does.
     */
    fun hasLicenciaValida(): Boolean {
        if (!hasLicenciaGuardada() || inactivo != 0) return false
        val fec = fechaVenc ?: return true
        val dias = runCatching {
            ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(fec))
        }.getOrDefault(0L)
        return dias > 0
    }

    fun necesitaRevalidar(): Boolean {
        val ultima = prefs.getLong("ultimaValidacion", 0L)
        return System.currentTimeMillis() - ultima > DIAS_REVALIDACION * 24 * 60 * 60 * 1000
    }
}
