/*
 * Builds the Logo tab of the kiosk settings screen as part of a caller's column. It shows the
 * current logo decoded from the path in the UI state, then a button that opens the image picker
 * through the passed launcher, then two checkboxes for how the logo is drawn. The background
 * checkbox hands its change to the view model, while the rounded-corners checkbox saves to the
 * config store itself and then emits on the shared logo-updated flow.
 */
package com.sellenor.android.ui.kioskoconfig

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.data.ConfigStore
import com.sellenor.android.di.AppDependencies

// ---------------------------------------------------------------------------
// Tab Logo
// ---------------------------------------------------------------------------

@Composable
internal fun ColumnScope.KioskoConfigLogoContent(
    state: State<KioskoConfigUiState>,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    configStore: ConfigStore,
    viewModel: KioskoConfigViewModel
) {
    // Reading the path from the state makes this block recompose, and so re-decode, whenever a new
    // logo path is published.
    val logoPath = state.value.logoPath
    // Decode the logo again only when its path changes; unreadable files yield null
    val logoBitmap = remember(logoPath) {
        logoPath?.let {
            // Asks for a full-colour ARGB_8888 bitmap.
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // runCatching turns any exception from decodeFile into null, the same result
            // decodeFile gives when it cannot decode the file.
            runCatching {
                BitmapFactory.decodeFile(it, opts)
            }.getOrNull()
        }
    }

    // With no path or a failed decode, the preview and its spacer are skipped and the button is
    // drawn first.
    logoBitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = "Logo actual",
            modifier = Modifier
                .height(80.dp)
                .fillMaxWidth(),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(8.dp))
    }

    OutlinedButton(
        onClick = { launcher.launch("image/*") },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AzulConf)
    ) {
        LogoButtonLabel(state)
    }

    Spacer(Modifier.height(4.dp))

    // Both flags are read from the config store only on first composition, since remember has no
    // keys.
    var logoTieneFondo by remember { mutableStateOf(configStore.logoTieneFondo) }
    var logoEsquinas by remember { mutableStateOf(configStore.logoEsquinasRedondeadas) }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The local flag is set first so the box toggles at once, even before the view model acts.
        Checkbox(
            checked = logoTieneFondo,
            onCheckedChange = { checked ->
                logoTieneFondo = checked
                viewModel.onLogoTieneFondoCambiado(checked)
            },
            colors = CheckboxDefaults.colors(checkedColor = AzulConf)
        )
        Text("El logo tiene fondo blanco (aplicar filtro)", fontSize = 13.sp)
    }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = logoEsquinas,
            onCheckedChange = { checked ->
                logoEsquinas = checked
                configStore.saveLogoEsquinasRedondeadas(checked)
                AppDependencies.container.logoActualizadoFlow.tryEmit(Unit)
            },
            colors = CheckboxDefaults.colors(checkedColor = AzulConf)
        )
        Text("Esquinas redondeadas", fontSize = 13.sp)
    }
}
