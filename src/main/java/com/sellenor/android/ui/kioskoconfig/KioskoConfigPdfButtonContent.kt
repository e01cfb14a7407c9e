/*
 * Shows a short description and a button that starts the top-products PDF export through the view
 * model. The button reads exportandoPdf from the shared state. While the flag is true, the button
 * is disabled and shows a spinner with a progress label. Once the flag is cleared, the PDF icon
 * and the normal label come back. The view model is responsible for setting the flag and resetting
 * it around the export; if it never clears the flag, the button stays disabled.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun KioskoConfigPdfButtonContent(viewModel: KioskoConfigViewModel, state: State<KioskoConfigUiState>) {
    Text("Genera un reporte PDF con los 50 productos más consultados en el kiosco.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(modifier = Modifier.height(10.dp))
    // Disabling while exportandoPdf is true stops a second tap from starting another export before
    // the first one clears the flag.
    Button(onClick = viewModel::exportarTopProductos, enabled = !state.value.exportandoPdf, colors = ButtonDefaults.buttonColors(containerColor = AzulConf), modifier = Modifier.fillMaxWidth()) {
        if (state.value.exportandoPdf) {
            // The spinner is the same 18 dp as the PDF icon in the other branch, and it is white
            // to show against the button colour.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text("Generando…")
        } else {
            Icon(Icons.Default.PictureAsPdf, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("Productos más consultados")
        }
    }
}
