/*
 * Immutable user record holding a code, a description and an active flag.
 */
package com.sellenor.android.model

data class Usuario(
    val codUsua: String,
    val descrip: String,
    val activo: Boolean
)
