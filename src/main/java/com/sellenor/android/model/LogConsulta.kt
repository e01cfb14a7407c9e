/*
 * Immutable record of a product's query count, with its first and last query dates kept as
 * strings.
 */
package com.sellenor.android.model

data class LogConsulta(
    val codProd: String,
    val descrip: String,
    val precio1: Double,
    val cantConsultas: Int,
    val fechaUltimaConsulta: String,
    val fechaPrimeraConsulta: String
)
