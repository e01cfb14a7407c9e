package com.sellenor.android.data

/** Tipos de consulta registrados en la tabla SelleNor_Log. */
object ApiConstants {
    const val LOG_TIPO_SKU         = "SKU"
    const val LOG_TIPO_BARRAS      = "BARRAS"
    const val LOG_TIPO_DESCRIPCION = "DESCRIPCION"
}
