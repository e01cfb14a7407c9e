/*
 * Builds the kiosk settings screen as one scrolling column of titled sections, each handing off to
 * a section composable that gets the view model, the shared config store or the collected UI
 * state. Side effects run in LaunchedEffect blocks keyed on one-shot fields of the UI state: saved
 * preferences, the top-products list for the PDF and a PDF error. Each shows its outcome once and
 * then calls the matching consumir method on the view model. The logo launcher copies the chosen
 * image before it tells the view model and signals logoActualizadoFlow.
 */
package com.sellenor.android.ui.kioskoconfig

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.util.generarYAbrirPdf
import java.io.File

/**
 * Configuración del kiosco, abierta por el administrador: columnas, tema, logo, textos, timer,
 * saludo por voz, reporte PDF y conexión.
 */
@Composable
fun KioskoConfigScreen(
    onVolver: () -> Unit,
    viewModel: KioskoConfigViewModel = viewModel(factory = KioskoConfigViewModel.Factory)
) {
    val context = LocalContext.current
    // Looked up once and kept across recompositions, because the same store is handed to several
    // sections.
    val configStore = remember { AppDependencies.container.configStore }
    val state = viewModel.uiState.collectAsState()
    // Both helpers are created once with no keys, so they keep the view model and State object
    // from the first composition. Reads of state.value inside them still see later values.
    val temaGrid = remember { TemaGridContent(state, viewModel) }
    val timer = remember { TimerContent(configStore, viewModel) }

    // The picked image is copied into the app's files; each pick gets its own name
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The millisecond timestamp gives each pick a new name, so a later image does not
            // overwrite the file an earlier path points to.
            val archivo = File(context.filesDir, "logo_${System.currentTimeMillis()}.png")
            // If no stream can be opened, the whole block is skipped: nothing is copied, stored or
            // emitted.
            context.contentResolver.openInputStream(uri)?.use { entrada ->
                archivo.outputStream().use { entrada.copyTo(it) }
                // This runs after the output stream has closed, so the stored path names a fully
                // written file.
                viewModel.onLogoSeleccionado(archivo.absolutePath)
                AppDependencies.container.logoActualizadoFlow.tryEmit(Unit)
            }
        }
    }

    // LaunchedEffect restarts only when its key changes. Each one-shot value therefore shows its
    // message once and is then handed back to the view model through its consumir call.
    LaunchedEffect(state.value.preferenciasGuardadas) {
        if (state.value.preferenciasGuardadas) {
            Toast.makeText(context, "Cambios guardados", Toast.LENGTH_SHORT).show()
            viewModel.consumirPreferenciasGuardadas()
        }
    }
    LaunchedEffect(state.value.topProductos) {
        // A failure while building or opening the PDF becomes a long toast with the exception
        // message, or a fixed text when there is none. consumirTopProductos runs after either
        // outcome.
        state.value.topProductos?.let { lista ->
            runCatching { generarYAbrirPdf(context, lista) }
                .onFailure { Toast.makeText(context, it.message ?: "Error al generar el PDF", Toast.LENGTH_LONG).show() }
            viewModel.consumirTopProductos()
        }
    }
    LaunchedEffect(state.value.pdfError) {
        state.value.pdfError?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            viewModel.consumirPdfError()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Configuración del kiosco", color = AzulConf, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        Seccion("Columnas") { KioskoConfigScreenContent(viewModel, configStore, state) }
        Seccion("Tema") { temaGrid.Content() }
        Seccion("Logo") { KioskoConfigLogoContent(state, launcher, configStore, viewModel) }
        Seccion("Nota y redes") { KioskoConfigFieldsContent(viewModel, state) }
        Seccion("Timer de resultado") { timer.Content() }
        Seccion("Saludo por voz") { SaludoVozContent(configStore, viewModel) }
        Seccion("Reporte") { KioskoConfigPdfButtonContent(viewModel, state) }
        Seccion("Conexión") { KioskoConfigFields(viewModel, state) }

        OutlinedButton(onClick = onVolver, modifier = Modifier.fillMaxWidth()) { Text("Volver") }
    }
}

/**
 * As a ColumnScope extension it can only be used inside the column, and its content keeps that
 * scope. The divider comes first, so even the first section is set apart from the screen title.
 */
@Composable
private fun ColumnScope.Seccion(titulo: String, contenido: @Composable ColumnScope.() -> Unit) {
    Divider(modifier = Modifier.padding(vertical = 8.dp))
    Text(titulo, color = AzulConf, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    contenido()
}
