/*
 * Shows the licence activation screen: the user enters an email or username, asks the view model
 * to validate it, and sees the licence details once validation succeeds. The view model supplies
 * two flows, the UI state and the typed text, and the screen recomposes whenever either one emits.
 * In every state other than Success, the card shows the input form. Text edits go back through
 * onCorreoChange, and validation starts through validar. The Continuar button hands control to the
 * caller through onLicenciaValida, so any navigation after activation is decided outside this
 * screen.
 */
package com.sellenor.android.ui.licencia

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.android.data.ConfigStore
import com.sellenor.android.model.TEMAS

/**
 * The default view model comes from LicenciaViewModel.Factory, so callers only pass one explicitly
 * when they need a different instance.
 */
@Composable
fun LicenciaScreen(
    onLicenciaValida: () -> Unit,
    viewModel: LicenciaViewModel = viewModel(factory = LicenciaViewModel.Factory)
) {
    // Both flows are collected as Compose state. A new value from either one recomposes only the
    // parts of the screen that read it.
    val uiState by viewModel.uiState.collectAsState()
    val correo by viewModel.correo.collectAsState()
    val context = LocalContext.current

    // The theme index is read from ConfigStore once and kept by remember, so a change saved while
    // this screen is showing only takes effect when the screen is composed again.
    val temaIndex = remember { ConfigStore(context).temaIndex }
    // The stored index is clamped to a valid position in TEMAS. With four themes, a stored 7
    // becomes 3 and a stored -1 becomes 0. TEMAS must not be empty, because coerceIn(0, -1)
    // throws.
    val tema = TEMAS[temaIndex.coerceIn(0, TEMAS.lastIndex)]

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(tema.gradienteInicio, tema.gradienteMedio, tema.gradienteFin)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Ícono
            val esActiva = uiState is LicenciaUiState.Success
            // The icon and the title both switch on esActiva and share one colour per case, so the
            // success and pending looks stay in step.
            Icon(
                imageVector = if (esActiva) Icons.Default.CheckCircle else Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = if (esActiva) Color(0xFF27AE60) else Color(0xFF1A5276)
            )

            Text(
                text = if (esActiva) "Licencia activada" else "Activar SelleNor",
                color = if (esActiva) Color(0xFF27AE60) else Color(0xFF1A5276),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // Tarjeta del formulario
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Binding the state to a local val lets the Success branch smart-cast it and read
                // empresa, nombre and fechaVenc directly.
                when (val state = uiState) {
                    is LicenciaUiState.Success -> {
                        Text(
                            text = "Licencia validada correctamente",
                            color = Color(0xFF27AE60),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // After the divider, three label-and-value rows show the licence data that
                        // the validation returned.
                        Divider()
                        LicenciaInfoRow("Empresa", state.empresa)
                        LicenciaInfoRow("Nombre", state.nombre)
                        LicenciaInfoRow("Válida hasta", state.fechaVenc)
                        Spacer(Modifier.height(4.dp))
                        // Pressing this button only calls onLicenciaValida. The view model is not
                        // touched again, so the licence state stays Success.
                        Button(
                            onClick = onLicenciaValida,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF1A5276)
                            )
                        ) {
                            Text(
                                "Continuar",
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    else -> {
                        Text(
                            text = "Ingresa tu correo o usuario registrado",
                            color = Color.Gray,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )

                        // The field is disabled while validation is Loading, which also stops the
                        // keyboard Done action from sending another request. When enabled, Done
                        // calls validar just like the button below.
                        OutlinedTextField(
                            value = correo,
                            onValueChange = viewModel::onCorreoChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Correo o usuario") },
                            singleLine = true,
                            enabled = uiState !is LicenciaUiState.Loading,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = { viewModel.validar() }
                            ),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = Color(0xFF1A5276),
                                focusedLabelColor = Color(0xFF1A5276),
                                cursorColor = Color(0xFF1A5276)
                            )
                        )

                        // uiState is a delegated property, so Kotlin cannot smart-cast it. That is
                        // why the error message is read through an explicit cast.
                        if (uiState is LicenciaUiState.Error) {
                            // Up to 20 lines are allowed here so that a long error message wraps
                            // instead of being cut off.
                            Text(
                                text = (uiState as LicenciaUiState.Error).mensaje,
                                color = Color(0xFFC0392B),
                                fontSize = 11.sp,
                                maxLines = 20
                            )
                        }

                        // During Loading a spinner takes the place of the button, so there is
                        // nothing to press until the request ends. Every other non-Success state
                        // shows the button.
                        when (uiState) {
                            is LicenciaUiState.Loading -> {
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Only the spinner uses the theme's accent colour. The other
                                    // controls keep their fixed colours whatever theme is chosen.
                                    CircularProgressIndicator(
                                        color = tema.colorAcento,
                                        strokeWidth = 3.dp
                                    )
                                }
                            }
                            else -> {
                                // The button stays disabled while the text is blank. For example,
                                // an empty value or one made only of spaces leaves it greyed out.
                                Button(
                                    onClick = { viewModel.validar() },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = correo.isNotBlank(),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFF1A5276)
                                    )
                                ) {
                                    Text(
                                        "Validar licencia",
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The footer is outside the white card, so it shows in every state beneath the form or
            // the licence details.
            Text(
                text = "SelleNor v1.0 — vendor.example",
                color = Color.Gray,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Stacks a small grey label above its value with a 2dp gap. The Success branch uses it for each
 * licence field.
 */
@Composable
private fun LicenciaInfoRow(label: String, value: String) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, color = Color.Gray, fontSize = 11.sp)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
