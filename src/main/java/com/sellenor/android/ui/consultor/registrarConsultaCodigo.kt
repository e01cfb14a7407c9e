/*
 * Records a product lookup through the repository under LOG_TIPO_BARRAS, passing the product's
 * codProd, descrip and precio1.
 */
package com.sellenor.android.ui.consultor

import com.sellenor.android.data.ApiConstants
import com.sellenor.android.model.Producto

internal suspend fun ConsultorViewModel.registrarConsultaCodigo(producto: Producto) {
    repository.registrarLogBusqueda(
        ApiConstants.LOG_TIPO_BARRAS,
        producto.codProd,
        producto.descrip,
        producto.precio1,
    )
}
