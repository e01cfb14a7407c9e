/*
 * Declares three login intent values: NINGUNO, CONFIG and CERRAR.
 */
package com.sellenor.android.ui.consultor

enum class LoginIntent { NINGUNO, CONFIG, CERRAR }
