package com.sellenor.android.ui.consultor

import com.sellenor.android.model.Producto

/** Estado del consultor. */
data class ConsultorUiState(
    val searchText: String = "",
    val isSearching: Boolean = false,
    val logoPath: String? = null,
    val temaIndex: Int = 0,
    val diasRestantes: Long = Long.MAX_VALUE,
    val error: String? = null,
    val showLoginDialog: Boolean = false,
    val loginIntent: LoginIntent = LoginIntent.NINGUNO,
    val loginInProgress: Boolean = false,
    val loginError: String? = null,
    val loginExitoso: Boolean = false,
    val cerrarExitoso: Boolean = false,
    val resultadosBusqueda: List<Producto> = emptyList(),
)
