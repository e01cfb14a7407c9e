/*
 * Suspends three seconds, then sets the view model's mensajeNoEncontrado flag back to false.
 */
package com.sellenor.android.ui.consultor

import kotlinx.coroutines.delay

internal suspend fun ConsultorViewModel.ocultarMensajeCodigo() {
    // Cancelling the coroutine during this wait leaves the flag set.
    delay(3000)
    mensajeNoEncontrado = false
}
