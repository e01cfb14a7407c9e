/*
 * Builds a key handler that starts the view model's search when Enter is released, returning true
 * to consume it and false so other keys pass on.
 */
package com.sellenor.android.ui.consultor

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal fun EnterKeyUpListener(viewModel: ConsultorViewModel): (KeyEvent) -> Boolean = { ke ->
    if (ke.key == Key.Enter && ke.type == KeyEventType.KeyUp) {
        viewModel.buscar()
        true
    } else {
        false
    }
}
