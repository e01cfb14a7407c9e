/*
 * Renders the kiosk connection form: a host field, then a row with port and database, then
 * username and password, then feedback and the two action buttons. Each field shows its value from
 * the ui snapshot and passes every edit to a matching view model handler. The testResult value in
 * that snapshot controls three things: the feedback line, whether the test button is enabled and
 * whether the save button is enabled. The order of use is to run a connection test and, once it
 * succeeds, to save.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.sellenor.android.R

/**
 * Stateless form: each field shows only the value from ui and sends every edit to
 * the view model, so a field changes only once the view model updates the state.
 */
@Composable
fun KioskoConfigFields(
    viewModel: KioskoConfigViewModel,
    state: State<KioskoConfigUiState>
) {
    // Reading state.value here subscribes this composable to the state, so each view model update
    // recomposes the whole form with the new values.
    val ui = state.value
    // The Uri keyboard type is only a hint, so any host text still reaches onHostChange without
    // being checked here.
    OutlinedTextField(
        value = ui.host,
        onValueChange = viewModel::onHostChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.kiosko_field_host_label)) },
        placeholder = { Text(stringResource(R.string.kiosko_field_host_placeholder)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        singleLine = true
    )

    Spacer(Modifier.height(8.dp))

    // The port field has a fixed width of 110 dp and the database field takes weight(1f), so the
    // database field fills whatever row width is left after the port field and the 12 dp spacer.
    Row(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The keyboard type is just a hint. Pasted or non-digit text still reaches onPortChange, so
        // the port arrives as an unchecked string.
        OutlinedTextField(
            value = ui.port,
            onValueChange = viewModel::onPortChange,
            modifier = Modifier.width(110.dp),
            label = { Text(stringResource(R.string.kiosko_field_port_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        Spacer(Modifier.width(12.dp))
        // Modifier.weight is only available inside the Row scope, so moving this field out of the
        // Row would not compile.
        OutlinedTextField(
            value = ui.database,
            onValueChange = viewModel::onDatabaseChange,
            modifier = Modifier.weight(1f),
            label = { Text(stringResource(R.string.kiosko_field_database_label)) },
            singleLine = true
        )
    }

    Spacer(Modifier.height(8.dp))

    OutlinedTextField(
        value = ui.username,
        onValueChange = viewModel::onUsernameChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.kiosko_field_username_label)) },
        singleLine = true
    )

    Spacer(Modifier.height(8.dp))

    // Masking is visual only; ui.password and onPasswordChange carry the plain text.
    OutlinedTextField(
        value = ui.password,
        onValueChange = viewModel::onPasswordChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.kiosko_field_password_label)) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true
    )

    // ========== Feedback ==========
    Spacer(Modifier.height(8.dp))

    // Binding the result to tr lets Kotlin smart-cast it, so the Error branch can read tr.message.
    // Any other result, including Testing, shows nothing here, but the spacers around this block
    // still leave their gaps.
    when (val tr = ui.testResult) {
        is ConexionResult.Success -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description because the text next to it already states
                // the result. Its green tint is a fixed colour rather than a theme colour.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF2E7D32)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "Conexi\u00f3n exitosa",
                    color = Color(0xFF2E7D32)
                )
            }
        }
        is ConexionResult.Error -> Text(
            tr.message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
        else -> Unit
    }

    Spacer(Modifier.height(8.dp))

    // ========== Acciones ==========
    // The test button stays disabled while a connection test is running.
    val testInProgress = ui.testResult is ConexionResult.Testing
    // Because the button is disabled while the result is Testing, tapping it again cannot start a
    // second probarConexion call until the first result arrives.
    OutlinedButton(
        onClick = viewModel::probarConexion,
        modifier = Modifier.fillMaxWidth(),
        enabled = !testInProgress,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AzulConf),
        content = testButtonContent(state)
    )

    Spacer(Modifier.height(4.dp))

    // Saving is allowed only when the last result is Success. Any other result, including Error or
    // Testing, disables the button, so a user has to test the connection successfully before
    // saving.
    Button(
        onClick = viewModel::guardarConexion,
        modifier = Modifier.fillMaxWidth(),
        enabled = ui.testResult is ConexionResult.Success,
        colors = ButtonDefaults.buttonColors(containerColor = AzulConf),
        content = saveButtonContent()
    )
}
