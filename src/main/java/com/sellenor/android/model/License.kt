/*
 * Immutable license record: client, serial, expiry date and inactivo are required, while the other
 * optional fields default to null.
 */
package com.sellenor.android.model

/**
 * Dates are kept as raw strings, so callers must parse them.
 */
data class License(
    val id: Int,
    val id_usuario: Int,
    val codsistema: String? = null,
    val cliente: String,
    val serial: String,
    val fecha_act: String? = null,
    val fecha_venc: String,
    val fecha_cre: String? = null,
    val inactivo: Int,
    val nombre: String? = null,
    val empresa: String? = null
)
