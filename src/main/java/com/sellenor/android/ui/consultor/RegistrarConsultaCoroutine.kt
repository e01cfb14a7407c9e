/*
 * Records a product lookup in the search log as an SKU-type entry with the product's code,
 * description and first price.
 */
package com.sellenor.android.ui.consultor

internal suspend fun registrarConsultaCoroutine(
    model: com.sellenor.android.ui.consultor.ConsultorViewModel,
    prod: com.sellenor.android.model.Producto
) {
    model.repository.registrarLogBusqueda(com.sellenor.android.data.ApiConstants.LOG_TIPO_SKU, prod.codProd, prod.descrip, prod.precio1)
}
