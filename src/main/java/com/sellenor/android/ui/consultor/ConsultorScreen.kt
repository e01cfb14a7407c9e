/*
 * Draws the kiosk's main screen from the view model's uiState, logo bitmap and rounded-corner
 * flag: a themed gradient, the logo, a search bar, status lines and up to three dialogs. A code
 * search starts when a scanner delivers text ending in a line break, or through the key listener
 * on the field. A tap on the bar can open a description search whose results appear in a list
 * dialog. Products found are emitted on navegarAResultado and passed on to onResultado. The
 * settings and close icons open a login dialog. The screen reacts to the abrirPantallaConfig and
 * abrirCerrarApp flags and then calls the matching consume method, so each flag acts once.
 */
package com.sellenor.android.ui.consultor

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.android.R
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.model.Producto
import com.sellenor.android.model.TEMAS
import com.sellenor.android.model.esTemaOscuro
import java.text.NumberFormat
import java.util.Locale

/**
 * Pantalla principal del kiosco: el cliente escribe o escanea un código y ve el producto.
 */
@Composable
fun ConsultorScreen(
    onResultado: (Producto) -> Unit,
    onConfigurarKiosko: () -> Unit,
    viewModel: ConsultorViewModel = viewModel(factory = ConsultorViewModel.Factory)
) {
    // Needed both to finish the Activity on close and to start the voice greeting.
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val logo by viewModel.logoBitmap.collectAsState()
    val logoRedondeado by viewModel.logoEsquinasRedondeadas.collectAsState()
    // Remembered so the same requester is attached to the search field and passed to
    // requestFocusAfterDelay once at start.
    val focusReq = remember { FocusRequester() }
    // Plain remember, not rememberSaveable, so an open description dialog closes if the Activity
    // is recreated.
    val mostrarDialogoBusqDesc = remember { mutableStateOf(false) }

    // Clamps a stored index to the list, so 99 with five themes picks the last one and -1 picks
    // the first.
    val tema = TEMAS[state.temaIndex.coerceIn(0, TEMAS.lastIndex)]
    val colorTexto = if (tema.esTemaOscuro()) Color.White else Color(0xFF212121)
    // Zero or fewer days counts as expired, and this also feeds the tap handler on the search bar.
    val licVencida = state.diasLicencia <= 0
    // Read directly from ConfigStore on every recomposition instead of from uiState, so a change
    // only shows once the screen recomposes.
    val busquedaHabilitada = AppDependencies.container.configStore.busquedaDescripcion
    // Remembered once per composition. With the Venezuelan locale, 1234.5 is shown as "1.234,50".
    val fmtDesc = remember {
        NumberFormat.getInstance(Locale("es", "VE")).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
    }

    // Collects for as long as the screen is composed, and each emitted Producto triggers one
    // navigation.
    LaunchedEffect(Unit) { viewModel.navegarAResultado.collect { onResultado(it) } }
    // Settings changed in Kiosk settings show on return; the view model already reloads the logo
    // on logoActualizadoFlow
    LaunchedEffect(Unit) {
        // Runs on every fresh entry into composition, so settings saved on another screen are
        // reloaded when the user comes back.
        viewModel.refrescarConfig()
        viewModel.inicializarSaludo(context)
    }
    LaunchedEffect(Unit) { requestFocusAfterDelay(focusReq) }
    // Navigates and then consumes the flag; without consumirLoginExitoso, coming back would open
    // the settings again.
    LaunchedEffect(state.abrirPantallaConfig) {
        if (state.abrirPantallaConfig) {
            onConfigurarKiosko()
            viewModel.consumirLoginExitoso()
        }
    }
    // finish only happens when the context is an Activity; otherwise the flag is still consumed
    // and nothing closes.
    LaunchedEffect(state.abrirCerrarApp) {
        if (state.abrirCerrarApp) {
            (context as? Activity)?.finish()
            viewModel.consumirCerrarExitoso()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(tema.gradienteInicio, tema.gradienteMedio, tema.gradienteFin)))
    ) {
        Row(modifier = Modifier.align(Alignment.TopEnd)) {
            IconButton(onClick = viewModel::mostrarLoginDialog) {
                Icon(Icons.Default.Settings, contentDescription = "Configurar kiosco", tint = tema.colorAcento)
            }
            IconButton(onClick = viewModel::mostrarLoginDialogCerrar) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.logout), tint = tema.colorAcento)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            // Nothing is drawn when no logo bitmap is loaded.
            logo?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = "Logo",
                    modifier = Modifier
                        .height(120.dp)
                        .then(if (logoRedondeado) Modifier.clip(RoundedCornerShape(16.dp)) else Modifier),
                    contentScale = ContentScale.Fit
                )
            }

            Text("Consulte su precio", color = tema.colorAcento, fontSize = 28.sp, fontWeight = FontWeight.Bold)

            // Barra de búsqueda: doble toque abre la búsqueda por descripción
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .pointerInput(licVencida, busquedaHabilitada) {
                        // pointerInput restarts its block when licVencida or busquedaHabilitada
                        // change, so TapToShowDialog always works with the current values.
                        TapToShowDialog(licVencida, busquedaHabilitada, mostrarDialogoBusqDesc)
                    }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Search,
                    contentDescription = "Buscar",
                    tint = tema.colorAcento,
                    modifier = Modifier.padding(8.dp)
                )
                // Text ending in "\n" or "\r" goes to buscarCodigo with the line end still
                // attached. Any other text only updates searchText.
                OutlinedTextField(
                    value = state.searchText,
                    // A scanner hands the whole code at once, ended by its line end
                    onValueChange = { texto ->
                        if (texto.endsWith("\n") || texto.endsWith("\r")) viewModel.buscarCodigo(texto)
                        else viewModel.onSearchTextChange(texto)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusReq)
                        .onKeyEvent(EnterKeyUpListener(viewModel)),
                    placeholder = { Text(stringResource(R.string.search_hint)) },
                    singleLine = true
                )
            }

            if (state.cargando) CircularProgressIndicator(color = tema.colorAcento)
            // This flag is a property of the view model, not a field of uiState.
            if (viewModel.mensajeNoEncontrado) {
                Text("Producto no encontrado", color = Color(0xFFC0392B), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            // The error stays on screen until Aceptar calls limpiarError.
            state.mensajeError?.let { msg ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(msg, color = Color(0xFFC0392B), textAlign = TextAlign.Center, modifier = Modifier.weight(1f, fill = false))
                    TextButton(onClick = viewModel::limpiarError) { Text("Aceptar") }
                }
            }
            // Long.MAX_VALUE marks a licence with no expiry and hides the line. For example, 0
            // shows "Licencia vencida" and 12 shows "Licencia: 12 días restantes".
            if (state.diasLicencia != Long.MAX_VALUE) {
                Text(
                    if (licVencida) "Licencia vencida" else "Licencia: ${state.diasLicencia} días restantes",
                    color = colorTexto.copy(alpha = 0.7f),
                    fontSize = 12.sp
                )
            }
        }
    }

    if (mostrarDialogoBusqDesc.value) {
        // remember sits inside the if, so the text is discarded when the dialog closes and starts
        // empty each time it opens.
        var descripcion by remember { mutableStateOf("") }
        // Confirming closes the dialog before the search starts, and empty text is still sent to
        // buscarPorDescripcion.
        AlertDialog(
            onDismissRequest = { mostrarDialogoBusqDesc.value = false },
            title = { Text("Buscar por descripción") },
            text = {
                OutlinedTextField(value = descripcion, onValueChange = { descripcion = it }, singleLine = true,
                    label = { Text("Descripción") })
            },
            confirmButton = {
                TextButton(onClick = {
                    mostrarDialogoBusqDesc.value = false
                    viewModel.buscarPorDescripcion(descripcion)
                }) { Text("Buscar") }
            },
            dismissButton = { TextButton(onClick = { mostrarDialogoBusqDesc.value = false }) { Text("Cancelar") } }
        )
    }

    val resultados = state.resultadosBusqueda
    // The dialog shows for as long as the list is non-empty; closing it or tapping Cerrar empties
    // the list through limpiarResultadosBusqueda.
    if (resultados.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = viewModel::limpiarResultadosBusqueda,
            title = { Text(stringResource(R.string.productos_title)) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    // Each row gets the whole list plus its index, the dark text color, the view
                    // model and the two-decimal formatter.
                    items(resultados.size) { i ->
                        ProductoItem(resultados, i, Color(0xFF212121), viewModel, fmtDesc, tema.colorAcento)
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::limpiarResultadosBusqueda) { Text("Cerrar") } }
        )
    }

    // usuario and clave are remembered inside this block, so they reset every time the dialog
    // opens.
    if (state.mostrarLoginDialog) {
        var usuario by remember { mutableStateOf("") }
        var clave by remember { mutableStateOf("") }
        // The same dialog serves both the settings icon and the close icon; the view model decides
        // what a successful login opens.
        AlertDialog(
            onDismissRequest = viewModel::ocultarLoginDialog,
            title = { Text(stringResource(R.string.login_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = usuario, onValueChange = { usuario = it }, singleLine = true,
                        label = { Text(stringResource(R.string.username)) })
                    OutlinedTextField(value = clave, onValueChange = { clave = it }, singleLine = true,
                        label = { Text(stringResource(R.string.password)) },
                        visualTransformation = PasswordVisualTransformation())
                    // errorLogin comes from uiState, so it shows the view model's last login
                    // failure until the view model clears it.
                    state.errorLogin?.let { Text(it, color = Color(0xFFC0392B)) }
                    // While cargandoLogin is true the spinner shows and the confirm button is
                    // disabled, so validarLogin cannot be called twice at once.
                    if (state.cargandoLogin) CircularProgressIndicator()
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.validarLogin(usuario, clave) }, enabled = !state.cargandoLogin) {
                    Text(stringResource(R.string.login_button))
                }
            },
            dismissButton = { TextButton(onClick = viewModel::ocultarLoginDialog) { Text("Cancelar") } }
        )
    }
}
