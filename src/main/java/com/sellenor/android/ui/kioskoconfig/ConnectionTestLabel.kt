/*
 * Builds the label inside the connection test button, showing either an idle text or a busy
 * spinner with text, depending on the current test result in the UI state.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.ConnectionTestLabel(state: State<KioskoConfigUiState>) {
    // Reading state.value here, inside the composable, ties recomposition to the test result. Any
    // result other than Testing falls through to the idle label.
    if (state.value.testResult is ConexionResult.Testing) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = AzulConf,
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(8.dp))
        Text("Probando…")
    } else {
        Text("Probar conexión")
    }
}

/** Contenido del botón "Probar conexión". */
internal fun testButtonContent(state: State<KioskoConfigUiState>): @Composable RowScope.() -> Unit =
    { ConnectionTestLabel(state) }
