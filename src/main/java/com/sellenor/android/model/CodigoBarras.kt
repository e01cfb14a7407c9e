/*
 * Pairs two immutable strings; equality and hashing compare both codBar and codProd.
 */
package com.sellenor.android.model

data class CodigoBarras(
    val codBar : String,
    val codProd : String
)
