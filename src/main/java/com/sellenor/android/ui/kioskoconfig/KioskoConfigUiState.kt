/*
 * Immutable snapshot of the kiosk setup screen, covering display toggles, theme, database
 * connection fields with their test outcome, note text and PDF report progress; as a data class it
 * is updated through copy().
 */
package com.sellenor.android.ui.kioskoconfig

import com.sellenor.android.model.ProductoConsultado

/**
 * The port is held as text, so nothing here checks that it is numeric; a null topProductos is a
 * distinct state from an empty list.
 */
data class KioskoConfigUiState(
    val logoPath: String? = null,
    val mostrarPrecio1: Boolean = true,
    val mostrarPrecio2: Boolean = false,
    val mostrarPrecio3: Boolean = false,
    val mostrarExistencia: Boolean = true,
    val bdEnDolares: Boolean = false,
    val temaIndex: Int = 0,

    // Conexión
    val host: String = "",
    val port: String = "1433",
    val database: String = "",
    val username: String = "",
    val password: String = "",
    val testResult: ConexionResult = ConexionResult.Idle,
    val preferenciasGuardadas: Boolean = false,

    val nota: String = "",
    val instagram: String = "",

    // Reporte PDF
    val topProductos: List<ProductoConsultado>? = null,
    val exportandoPdf: Boolean = false,
    val pdfError: String? = null,
)
