/*
 * Shows the voice-greeting settings: a checkbox that turns the greeting on or off and, while it is
 * on, a single-line field for the base phrase with a save button. Both values are read from
 * ConfigStore into local Compose state. The checkbox writes to the store as soon as it is toggled,
 * but the phrase is written only when the button is pressed. Each write is followed by a call to
 * viewModel.guardarSaludo().
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.data.ConfigStore

@Composable
internal fun SaludoVozContent(
    configStore: ConfigStore,
    viewModel: KioskoConfigViewModel
) {
    // remember has no key, so both values are read from the store only on first composition. Later
    // changes in the store do not show here until this composable leaves and re-enters
    // composition.
    var habilitado by remember { mutableStateOf(configStore.saludoVozHabilitado) }
    var frase by remember { mutableStateOf(configStore.saludoVozFrase) }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        // Toggling saves straight away, with no confirm step, and then notifies the view model.
        Checkbox(
            checked = habilitado,
            onCheckedChange = {
                habilitado = it
                configStore.saveSaludoVozHabilitado(it)
                viewModel.guardarSaludo()
            },
            colors = CheckboxDefaults.colors(checkedColor = AzulConf)
        )
        Column {
            Text("Habilitar saludo por voz", fontSize = 13.sp)
            Text(
                text     = "Se reproduce al consultar un producto",
                fontSize = 11.sp,
                color    = Color.Gray
            )
        }
    }

    // frase is remembered outside this branch, so unsaved typing survives hiding and re-showing
    // the field.
    if (habilitado) {
        Spacer(Modifier.height(8.dp))
        // Typing changes only local state and nothing is persisted here.
        OutlinedTextField(
            value         = frase,
            onValueChange = { frase = it },
            modifier      = Modifier.fillMaxWidth(),
            label         = { Text("Frase base") },
            placeholder   = { Text("Bienvenido a las") },
            supportingText = { Text("El nombre de la sucursal se concatena automáticamente al final") },
            singleLine    = true
        )
        Spacer(Modifier.height(8.dp))
        // The phrase goes to the store before guardarSaludo() is called, the same order the
        // checkbox path uses.
        Button(
            onClick = {
                configStore.saveSaludoVozFrase(frase)
                viewModel.guardarSaludo()
            },
            modifier = Modifier.fillMaxWidth(),
            colors   = ButtonDefaults.buttonColors(containerColor = AzulConf)
        ) { Text("Guardar") }
    }
}
