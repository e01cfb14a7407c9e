/*
 * Defines a fixed palette of named color themes and a check that classifies a theme as dark. The
 * dark check weighs the red, green and blue channels of the theme's gradient start by 0.299, 0.587
 * and 0.114, then compares the sum with 0.4. Because the weights add up to 1, a gray with every
 * channel at 0.2 scores 0.2 and counts as dark, while pure white scores 1.0 and does not.
 */
package com.sellenor.android.model

import androidx.compose.ui.graphics.Color

/**
 * Fifteen themes, each built from a display name, four colors written as ARGB hex with full alpha,
 * and null as the last argument; no name appears twice.
 */
val TEMAS = listOf(

    Tema("Blanco",
        Color(0xFFFFFFFF), Color(0xFFF5F5F5), Color(0xFFEEEEEE),
        Color(0xFF112497), null),

    Tema("Océano",
        Color(0xFFDAEAF7), Color(0xFFF0F8FF), Color(0xFFFCE4EC),
        Color(0xFF112497), null),

    Tema("Bosque",
        Color(0xFFC8E6C9), Color(0xFFE8F5E9), Color(0xFFF1F8E9),
        Color(0xFF1B5E20), null),

    Tema("Atardecer",
        Color(0xFFFFE0B2), Color(0xFFFFF3E0), Color(0xFFFCE4EC),
        Color(0xFFE65100), null),

    Tema("Noche",
        Color(0xFF1A1A2E), Color(0xFF16213E), Color(0xFF0F3460),
        Color(0xFF64B5F6), null),

    Tema("Uva",
        Color(0xFFE8EAF6), Color(0xFFF3E5F5), Color(0xFFFCE4EC),
        Color(0xFF4527A0), null),

    Tema("Coral",
        Color(0xFFFFEBEE), Color(0xFFFCE4EC), Color(0xFFFFF8E1),
        Color(0xFFB71C1C), null),

    Tema("Titanio",
        Color(0xFFECEFF1), Color(0xFFF5F5F5), Color(0xFFEEEEEE),
        Color(0xFF263238), null),

    Tema("Caribe",
        Color(0xFFB2EBF2), Color(0xFFE0F7FA), Color(0xFFE8F5E9),
        Color(0xFF006064), null),

    Tema("Dorado",
        Color(0xFFFFF8E1), Color(0xFFFFFDE7), Color(0xFFF9FBE7),
        Color(0xFFF57F17), null),

    Tema("Borgoña",
        Color(0xFF4A0010), Color(0xFF6D0025), Color(0xFF4A0010),
        Color(0xFFFFB3C1), null),

    Tema("Esmeralda",
        Color(0xFF004D40), Color(0xFF00695C), Color(0xFF004D40),
        Color(0xFF80CBC4), null),

    Tema("Zafiro",
        Color(0xFF0D47A1), Color(0xFF1565C0), Color(0xFF0D47A1),
        Color(0xFF90CAF9), null),

    Tema("Cobre",
        Color(0xFF4E342E), Color(0xFF6D4C41), Color(0xFF4E342E),
        Color(0xFFFFCCBC), null),

    Tema("Índigo",
        Color(0xFF1A237E), Color(0xFF283593), Color(0xFF1A237E),
        Color(0xFFC5CAE9), null)
)

// A theme counts as dark when the perceived luminance of its gradient start is low
fun Tema.esTemaOscuro(): Boolean =
    gradienteInicio.red * 0.299f +
        gradienteInicio.green * 0.587f +
        gradienteInicio.blue * 0.114f < 0.4f
