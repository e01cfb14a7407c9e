/*
 * Immutable product record with prices precio1 to precio3 and precioU to precioU3, stock in
 * existen and exUnidad, an optional barcode and tax fields; only codProd, descrip, precio1,
 * precio2 and existen have no default.
 */
package com.sellenor.android.model

data class Producto(
    val codProd: String,
    val descrip: String,
    val precio1: Double,
    val precio2: Double,
    val precio3: Double = 0.0,
    val precioU: Double = 0.0,
    val precioU2: Double = 0.0,
    val precioU3: Double = 0.0,
    val existen: Double,
    val exUnidad: Double = 0.0,
    val codBar: String? = null,
    val taxMonto: Double = 0.0,
    val taxEsPorct: Boolean = true,
    val factorConf: Double = 1.0,
    val esExento: Boolean = false,
    val esEmpaque: Boolean = false
)
