/*
 * Provides small stateless pieces shared by the kiosk settings sections: the screen's blue, a
 * checkbox row, the logo button label and fixed texts for the note, Instagram and save controls.
 * Each only shows what it is given. A change goes back through the caller's callback, and the
 * label redraws from the view model's state.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Azul de la pantalla de configuración del kiosco. */
val AzulConf = Color(0xFF112497)

/** Fila con casilla; tocar la fila o la casilla cambia el valor. */
@Composable
internal fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Tapping the row sends the opposite of the current value, so the caller must store it and
    // pass it back as checked for the box to change.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box reports its own new value through the same callback, so a tap on the row or on
        // the box has the same effect.
        Checkbox(
            checked = checked,
            onCheckedChange = onChange,
            colors = CheckboxDefaults.colors(checkedColor = AzulConf, checkmarkColor = Color.White)
        )
        Text(label, fontSize = 13.sp)
    }
}

@Composable
internal fun LogoButtonLabel(state: State<KioskoConfigUiState>) {
    // Reading state.value here subscribes this text to the UI state, so it switches to "Cambiar
    // logo" as soon as logoPath is set.
    Text(if (state.value.logoPath == null) "Seleccionar logo" else "Cambiar logo")
}

/** Contenido del botón "Guardar conexión". */
internal fun saveButtonContent(): @Composable RowScope.() -> Unit = { Text("Guardar conexión") }

// Textos de los campos nota e instagram y de su botón guardar
@Composable internal fun NotaLabel() = Text("Nota")
@Composable internal fun NotaPlaceholder() = Text("Ej: Precios incluyen IVA")
@Composable internal fun NotaSupportingText() = Text("Se muestra al pie de la pantalla de resultado")
@Composable internal fun InstagramLabel() = Text("Instagram")
@Composable internal fun InstagramPlaceholder() = Text("@tutienda")
/**
 * The icon is decorative, and a null description keeps screen readers from announcing it.
 */
@Composable internal fun InstagramIcon() = Icon(Icons.Default.CameraAlt, contentDescription = null)
@Composable internal fun GuardarNotaLabel() = Text("Guardar nota", fontWeight = FontWeight.Bold)
