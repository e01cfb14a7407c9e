package com.sellenor.android.model

import androidx.compose.ui.graphics.Color

/**
 * Modelo para la configuración de temas visuales del Visor.
 */
data class Tema(
    val nombre: String,
    val gradienteInicio: Color,
    val gradienteMedio: Color,
    val gradienteFin: Color,
    val colorAcento: Color,
    val colorTexto: Color? = null
)
