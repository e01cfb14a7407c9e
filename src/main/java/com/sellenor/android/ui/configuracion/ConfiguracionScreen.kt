/*
 * Shows the connection form; each field shows a value from the view model's uiState and sends
 * every edit back through that field's change handler. A status slot under the fields follows
 * state.testResult: a spinner while testing, a success line, or the error message. "Probar
 * conexión" calls probarConexion, and "Guardar y continuar" calls guardarYContinuar. The screen
 * never navigates from a click itself: it only calls onConfigOk when the view model sets
 * state.guardado.
 */
package com.sellenor.android.ui.configuracion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.android.R

/**
 * Primera configuración: datos de conexión al SQL Server de la tienda.
 */
@Composable
fun ConfiguracionScreen(
    onConfigOk: () -> Unit,
    viewModel: ConfiguracionViewModel = viewModel(factory = ConfiguracionViewModel.Factory)
) {
    // collectAsState recomposes the form on each new uiState, so the fields always show the view
    // model's copy of the text.
    val state by viewModel.uiState.collectAsState()

    // Keyed on guardado, the effect restarts when the flag changes and also on first composition,
    // so a state that is already true on entry calls onConfigOk at once.
    LaunchedEffect(state.guardado) {
        if (state.guardado) onConfigOk()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A fixed color is used here, not a theme color.
        Text("Configuración del servidor", color = Color(0xFF1A5276), fontSize = 22.sp, fontWeight = FontWeight.Bold)

        // The Uri keyboard suits host names and IP addresses.
        OutlinedTextField(
            value = state.host,
            onValueChange = viewModel::onHostChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.kiosko_field_host_label)) },
            placeholder = { Text(stringResource(R.string.kiosko_field_host_placeholder)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            singleLine = true
        )
        // Only the keyboard is numeric; the value is still a String, matching
        // SqlServerConfig.port.
        OutlinedTextField(
            value = state.port,
            onValueChange = viewModel::onPortChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.kiosko_field_port_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        OutlinedTextField(
            value = state.database,
            onValueChange = viewModel::onDatabaseChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.kiosko_field_database_label)) },
            singleLine = true
        )
        OutlinedTextField(
            value = state.username,
            onValueChange = viewModel::onUsernameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.kiosko_field_username_label)) },
            singleLine = true
        )
        // PasswordVisualTransformation only draws bullets; state.password still holds the typed
        // text.
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.kiosko_field_password_label)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )

        // Idle draws nothing. Error shows the message carried by the TestResult, not a fixed text.
        when (val r = state.testResult) {
            is TestResult.Testing -> CircularProgressIndicator(color = Color(0xFF1A5276))
            is TestResult.Success -> Text("Conexión exitosa", color = Color(0xFF27AE60), fontWeight = FontWeight.SemiBold)
            is TestResult.Error   -> Text(r.message, color = Color(0xFFC0392B))
            is TestResult.Idle    -> Unit
        }

        // Disabled while a test is running, so this button cannot start a second test until the
        // first one reports back.
        OutlinedButton(
            onClick = viewModel::probarConexion,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.testResult !is TestResult.Testing
        ) { Text("Probar conexión") }

        // This button stays enabled during a test; whether saving waits for or needs a successful
        // test is decided by guardarYContinuar.
        Button(
            onClick = viewModel::guardarYContinuar,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1A5276))
        ) { Text("Guardar y continuar", color = Color.White, fontWeight = FontWeight.Bold) }
    }
}
