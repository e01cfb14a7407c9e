/*
 * Like LogConsulta, but the description and price may be null and there is no first-query date.
 */
package com.sellenor.android.model

data class ProductoConsultado(
    val codProd: String,
    val descrip: String?,
    val precio1: Double?,
    val cantConsultas: Int,
    val fechaUltimaConsulta: String
)
