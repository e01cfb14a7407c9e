package com.sellenor.android.ui.consultor

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * busquedaHabilitada is fixed at call time, so a change takes effect only when pointer input
 * restarts.
 */
internal suspend fun PointerInputScope.TapToShowDialog(
    licVencida: Boolean,
    busquedaHabilitada: Boolean,
    mostrarDialogoBusqDesc: MutableState<Boolean>
) {
    // When licVencida is true, no detector runs.
    if (!licVencida) {
        // A double tap opens the description search dialog when searching is enabled.
        detectTapGestures(onDoubleTap = {
            if (busquedaHabilitada) {
                mostrarDialogoBusqDesc.value = true
            }
        })
    }
}
