/*
 * Builds a kiosk settings form out of checkbox rows, a search-by-name toggle, a switch for a
 * dollar-priced database and a save button. Two kinds of state feed it. The main price and stock
 * toggles and the USD switch read the view model's UI state and send each change straight back to
 * it. The unit-price, unit-stock and search options are copied from ConfigStore into local
 * remembered state and reach ConfigStore only when the save button is pressed. The children are
 * emitted without a wrapping layout, so the caller decides how they are stacked.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sellenor.android.data.ConfigStore

@Composable
internal fun KioskoConfigScreenContent(
    viewModel: KioskoConfigViewModel,
    configStore: ConfigStore,
    state: State<KioskoConfigUiState>
) {
    // remember reads ConfigStore only on first composition. Later recompositions keep the edited
    // local value rather than re-reading the store, and the value is lost if the screen leaves
    // composition before saving.
    var mostrarExUnidad  by remember { mutableStateOf(configStore.mostrarExUnidad) }
    var mostrarPrecioU1  by remember { mutableStateOf(configStore.mostrarPrecioU1) }
    var mostrarPrecioU2  by remember { mutableStateOf(configStore.mostrarPrecioU2) }
    var mostrarPrecioU3  by remember { mutableStateOf(configStore.mostrarPrecioU3) }
    var busquedaDesc     by remember { mutableStateOf(configStore.busquedaDescripcion) }

    // ── Toggles principales ───────────────────────────────────────
    CheckRow("Mostrar Precio 1",     state.value.mostrarPrecio1,    viewModel::onMostrarPrecio1Change)
    // Like Precio 1 above, these rows take their checked value from state.value and pass changes
    // to the view model, so they do not depend on the save button.
    CheckRow("Mostrar Precio 2",     state.value.mostrarPrecio2,    viewModel::onMostrarPrecio2Change)
    CheckRow("Mostrar Precio 3",     state.value.mostrarPrecio3,    viewModel::onMostrarPrecio3Change)
    CheckRow("Mostrar Existencia",   state.value.mostrarExistencia, viewModel::onMostrarExistenciaChange)

    Divider(modifier = Modifier.padding(vertical = 8.dp))

    // ── Precios unitarios ─────────────────────────────────────────
    Text("Precios unitarios productos empaque",
        color = AzulConf, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(4.dp))
    // These rows change only the local variables. ConfigStore keeps its old values until Guardar
    // cambios is pressed.
    CheckRow("Mostrar Precio Unitario 1",    mostrarPrecioU1) { mostrarPrecioU1 = it }
    CheckRow("Mostrar Precio Unitario 2",    mostrarPrecioU2) { mostrarPrecioU2 = it }
    CheckRow("Mostrar Precio Unitario 3",    mostrarPrecioU3) { mostrarPrecioU3 = it }
    CheckRow("Mostrar Existencia de Unidades", mostrarExUnidad) { mostrarExUnidad = it }

    Divider(modifier = Modifier.padding(vertical = 8.dp))

    // ── Búsqueda por nombre ───────────────────────────────────────
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable { busquedaDesc = !busquedaDesc },
        verticalAlignment = Alignment.CenterVertically) {
        // Both the row's clickable and the checkbox flip busquedaDesc, so tapping the text or the
        // box gives the same result. For example, one tap on either turns false into true.
        Checkbox(checked = busquedaDesc,
            onCheckedChange = { busquedaDesc = it },
            colors = CheckboxDefaults.colors(checkedColor = AzulConf, checkmarkColor = Color.White))
        Column {
            Text("Habilitar búsqueda por nombre", fontSize = 13.sp)
            Text("Doble toque en barra para buscar por descripción",
                color = Color.Gray, fontSize = 11.sp)
        }
    }
    Spacer(Modifier.height(8.dp))

    // ── Base de datos en USD ──────────────────────────────────────
    Divider()
    Spacer(Modifier.height(8.dp))
    Row(
        modifier           = Modifier.fillMaxWidth(),
        verticalAlignment  = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the text column all the width left after the switch is measured, which
        // keeps the switch pinned to the right edge even when the description wraps.
        Column(modifier = Modifier.weight(1f)) {
            Text("Base de datos en dólares (USD)",
                style = MaterialTheme.typography.bodyMedium)
            Text("Activa si Precio1 está en USD. La app calculará el equivalente en Bolívares.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
        // Unlike the local options, this switch shows the view model's bdEnDolares and reports
        // each flip straight to onBdEnDolaresChange.
        Switch(
            checked         = state.value.bdEnDolares,
            onCheckedChange = viewModel::onBdEnDolaresChange,
            colors          = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = AzulConf
            )
        )
    }
    Spacer(Modifier.height(8.dp))

    // The five local values are written to ConfigStore one at a time, and only after that does
    // guardarPreferencias on the view model run. Checkbox edits made in the unit-price and search
    // sections persist only through this click.
    Button(
        onClick = {
            configStore.saveMostrarExUnidad(mostrarExUnidad)
            configStore.saveMostrarPrecioU1(mostrarPrecioU1)
            configStore.saveMostrarPrecioU2(mostrarPrecioU2)
            configStore.saveMostrarPrecioU3(mostrarPrecioU3)
            configStore.saveBusquedaDescripcion(busquedaDesc)
            viewModel.guardarPreferencias()
        },
        modifier = Modifier.fillMaxWidth(),
        colors   = ButtonDefaults.buttonColors(containerColor = AzulConf)
    ) { Text("Guardar cambios") }
}
