package com.sellenor.android.ui.consultor

import com.sellenor.android.model.Producto

/** Estado del consultor. */
data class ConsultorUiState(
    val searchText: String = "",
    val cargando: Boolean = false,
    val logoPath: String? = null,
    val temaIndex: Int = 0,
    val diasLicencia: Long = Long.MAX_VALUE,
    val mensajeError: String? = null,
    val mostrarLoginDialog: Boolean = false,
    val loginIntent: LoginIntent = LoginIntent.NINGUNO,
    val cargandoLogin: Boolean = false,
    val errorLogin: String? = null,
    val abrirPantallaConfig: Boolean = false,
    val abrirCerrarApp: Boolean = false,
    val resultadosBusqueda: List<Producto> = emptyList(),
)
