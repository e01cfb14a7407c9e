/*
 * Shows a seconds field with a save button for a timer setting and stores the chosen value.
 * Content keeps the typed text in Compose state, starting from configStore.timerSegundos; the
 * button passes that text to saveTimer. saveTimer clamps the text to a number, writes it back into
 * the field, saves it to the store and then calls viewModel.guardarPreferencias.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.data.ConfigStore

internal class TimerContent(
    private val configStore: ConfigStore,
    private val viewModel: KioskoConfigViewModel,
) {

    @Composable
    fun Content() {
        // remember reads the stored value only when this state is first created, so later changes
        // to the store do not reset what the user is typing.
        var timerSegundos by remember { mutableStateOf(configStore.timerSegundos.toString()) }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = timerSegundos,
                onValueChange = {
                    if(it.length <= 2 && it.all{ char -> char.isDigit() }) {
                        // Only edits of up to two digits are accepted, and an empty field is
                        // allowed. For example, typing a third digit after "12" is ignored and the
                        // field keeps "12".
                        timerSegundos = it
                    }
                },
                modifier = Modifier.width(100.dp),
                label = { Text("Segundos") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )

            Spacer(modifier = Modifier.width(8.dp))

            // This hint matches the 3 to 30 clamp that saveTimer applies.
            Text(
                text = "seg (mín 3, máx 30)",
                color = Color.Gray,
                fontSize = 11.sp,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Botón guardar
        Button(
            onClick = { saveTimer(configStore, viewModel, timerSegundos) { timerSegundos = it } },
            colors = ButtonDefaults.buttonColors(containerColor = AzulConf),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("💾 Guardar timer", fontWeight = FontWeight.Bold)
        }
    }

    private fun saveTimer(
        configStore: ConfigStore,
        viewModel: KioskoConfigViewModel,
        timerSegundos: String,
        setTimer: (String) -> Unit
    ) {
        // Non-numeric input falls back to 6 seconds
        val seg = timerSegundos.toIntOrNull()?.coerceIn(3, 30) ?: 6

        // The clamped value is written back so the field shows what was saved. For example, "1"
        // becomes "3", "45" becomes "30" and an empty field becomes "6".
        setTimer(seg.toString())
        configStore.saveTimerSegundos(seg)
        viewModel.guardarPreferencias()
    }
}
