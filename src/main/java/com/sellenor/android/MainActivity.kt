/*
 * Hosts the whole UI as one composable that swaps screens by holding a Pantalla value in Compose
 * state, with no navigation library. On first composition it picks the starting screen from the
 * stored configuration and licence, and, when a configuration exists, tries once to create the
 * database tables. Each screen gets callbacks that replace the held Pantalla, and the change
 * redraws the matching screen. AppDependencies.container must be set up first, which
 * SelleNorApp.onCreate does through AppDependencies.init.
 */
package com.sellenor.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.ui.configuracion.ConfiguracionScreen
import com.sellenor.android.ui.consultor.ConsultorScreen
import com.sellenor.android.ui.kioskoconfig.KioskoConfigScreen
import com.sellenor.android.ui.licencia.LicenciaScreen
import com.sellenor.android.ui.resultado.ResultadoScreen
import com.sellenor.android.ui.resultado.ResultadoViewModel

@Composable
fun SelleNorNavHost() {
    // remember keeps the same container reference across recompositions.
    val container     = remember { AppDependencies.container }
    val configStore   = container.configStore
    val licenciaStore = container.licenciaStore

    // ── Inicializar tablas en la base de datos ────────────────────────────
    // Si ya hay config guardada, crear las tablas necesarias
    LaunchedEffect(Unit) {
        // Runs once while the host stays in composition (key Unit) and does nothing until a
        // configuration has been saved.
        if (configStore.hasConfig()) {
            try {
                container.repository.crearTablaLogSiNoExiste()
                container.repository.crearTablaConfigSiNoExiste()
            } catch (_: Exception) {
                // Sin conexión al arranque: se ignora el error
            }
        }
    }

    // ── Pantalla inicial ──────────────────────────────────────────────────
    val pantallaInicial = remember {
        // The order of checks matters: a missing configuration wins over every licence check. A
        // stored licence that needs revalidation goes to Licencia even if it would otherwise count
        // as valid.
        when {
            !configStore.hasConfig()           -> Pantalla.Configuracion
            !licenciaStore.hasLicenciaGuardada()  -> Pantalla.Licencia
            licenciaStore.necesitaRevalidar()  -> Pantalla.Licencia
            !licenciaStore.hasLicenciaValida()    -> Pantalla.Licencia
            else                               -> Pantalla.Consultor
        }
    }

    // This is the only navigation state, and only the screen callbacks below change it.
    var pantalla by remember { mutableStateOf(pantallaInicial) }

    // Binding to p lets the Resultado branch read producto and id after the type check.
    when (val p = pantalla) {
        is Pantalla.Configuracion -> ConfiguracionScreen(
            onConfigOk = {
                pantalla = if (licenciaStore.hasLicenciaGuardada()) Pantalla.Consultor
                else Pantalla.Licencia
            }
        )

        is Pantalla.Licencia -> LicenciaScreen(
            onLicenciaValida = { pantalla = Pantalla.Consultor }
        )

        is Pantalla.Consultor -> ConsultorScreen(
            onResultado = { prod ->
                pantalla = Pantalla.Resultado(
                    producto    = prod,
                    tipoCambio  = prod.factorConf,
                )
            },
            onConfigurarKiosko = { pantalla = Pantalla.KioskoConfig }
        )

        is Pantalla.KioskoConfig -> KioskoConfigScreen(
            onVolver = { pantalla = Pantalla.Consultor }
        )

        is Pantalla.Resultado -> {
            // Cada Resultado tiene su propio ViewModel, en un store propio que se limpia al salir
            val owner = remember(p.id) { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
            // Clearing the store when the owner leaves composition releases that result's
            // ViewModel. This happens on going back or when a new id creates a new owner.
            DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
            // The key carries the per-result id, so each Resultado gets a fresh ViewModel instead
            // of reusing an earlier one.
            val vm: ResultadoViewModel = viewModel(viewModelStoreOwner = owner, key = "resultado_${p.id}")
            ResultadoScreen(
                producto = p.producto,
                onVolver = { pantalla = Pantalla.Consultor },
                vm       = vm,
            )
        }
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity only installs the host composable, and all screen switching happens inside
        // it.
        setContent { SelleNorNavHost() }
    }
}
