/*
 * Lays out the note field, the Instagram field and a save button. Their current text comes from
 * the shared UI state, and every edit and the save click go to the view model. Neither field keeps
 * local text: each keystroke is handed to the view model, and the field then shows only what state
 * holds. The view model must therefore write the new value back into state for typed text to
 * appear.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun KioskoConfigFieldsContent(viewModel: KioskoConfigViewModel, state: State<KioskoConfigUiState>) {
    // The note field grows from three to five visible lines, and longer text scrolls inside it.
    OutlinedTextField(
        value = state.value.nota,
        onValueChange = KioskoConfigNotaChange(viewModel),
        label = { NotaLabel() },
        placeholder = { NotaPlaceholder() },
        supportingText = { NotaSupportingText() },
        maxLines = 5,
        minLines = 3,
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(modifier = Modifier.height(8.dp))
    OutlinedTextField(
        value = state.value.instagram,
        onValueChange = viewModel::onInstagramChange,
        label = { InstagramLabel() },
        placeholder = { InstagramPlaceholder() },
        leadingIcon = { InstagramIcon() },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(modifier = Modifier.height(8.dp))
    // Nothing here disables the button, so every tap calls guardarNota again.
    Button(
        onClick = viewModel::guardarNota,
        colors = ButtonDefaults.buttonColors(containerColor = AzulConf),
        modifier = Modifier.fillMaxWidth()
    ) {
        GuardarNotaLabel()
    }
}
