package com.sellenor.android.ui.consultor

import com.sellenor.android.model.Producto

internal suspend fun ConsultorViewModel.registrarConsultaBuscar(producto: Producto) {
    // Logs the product code, description and precio1 as one query; other price fields are not
    // sent.
    repository.registrarConsulta(
        producto.codProd,
        producto.descrip,
        producto.precio1,
    )
}
