/*
 * Screen states for licence validation: Idle, Loading, Success with licence details, or Error with
 * a message.
 */
package com.sellenor.android.ui.licencia

sealed class LicenciaUiState {
    object Idle : LicenciaUiState()
    object Loading : LicenciaUiState()
    data class Success(val empresa: String, val nombre: String, val fechaVenc: String) : LicenciaUiState()
    data class Error(val mensaje: String) : LicenciaUiState()

}
