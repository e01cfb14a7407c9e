/*
 * Drives the Consultor screen through MainActivity. Some checks go directly to the repository, the
 * licence store or ConsultorViewModel instead. Tests arrange settings or licence data in the
 * shared container before opening the screen, then wait with esperar or esperarTexto, because
 * searches and logging finish asynchronously.
 */
package com.sellenor.android

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.sellenor.android.model.SelleNorConfigRemota
import com.sellenor.android.ui.consultor.ConsultorViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Consultor from MainActivity, with a saved connection and a stored licence. */
@OptIn(ExperimentalTestApi::class)
class ConsultorTest : KioskoTest() {

    /**
     * Reads the logged searches back from the database. getOrThrow makes any repository failure
     * fail the calling test.
     */
    private fun consultados() = runBlocking { container.repository.getTopProductos().getOrThrow() }

    @Test
    fun buscaPorCodigoSaludaYRegistraLaConsulta() {
        // Settings are stored before abrirConsultor so the screen starts with the greeting
        // enabled.
        container.configStore.saveSaludoVozHabilitado(true)
        container.configStore.saveSaludoVozFrase("Bienvenido a Tienda Ejemplo")
        abrirConsultor()
        buscar("ARZ001")
        esperarTexto("Arroz blanco 1 kg")
        // Logging the search can finish after the result appears, so the check polls.
        esperar { consultados().any { it.codProd == "ARZ001" } }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The spoken text must equal the stored phrase exactly.
        assertEquals("Bienvenido a Tienda Ejemplo", tts.lastSpokenText)
    }

    @Test
    fun codigoEscaneadoSeBuscaAlRecibirlo() {
        abrirConsultor()
        // The trailing newline alone starts the search, with no button pressed. The scanned code
        // must lead to the same description that ARZ001 shows.
        buscador.performTextInput("7591234567890\n")
        esperarTexto("Arroz blanco 1 kg")
    }

    @Test
    fun noEncontradoAvisaTresSegundosYErrorDeBaseDeDatos() {
        abrirConsultor()
        buscar("NOEXISTE")
        esperarTexto("Producto no encontrado")
        // Advances time by three seconds, after which the not-found message must be gone.
        pasarSegundos(3)
        compose.onNodeWithText("Producto no encontrado").assertDoesNotExist()

        // With the database stopped, the error text comes from the connection failure and stays
        // until Aceptar is pressed.
        detenerSqlServerAhora()
        buscar("ARZ001")
        esperarTexto("Connection refused", substring = true)
        compose.onNodeWithText("Aceptar").performClick()
        compose.onNodeWithText("Connection refused", substring = true).assertDoesNotExist()
    }

    @Test
    fun licenciaQueVenceHoyBloqueaLaBusqueda() {
        abrirConsultor()
        compose.onNodeWithText("Licencia: 30 días restantes").assertExists()
        // Replacing the stored licence while the screen is open is enough, because the next search
        // checks it again.
        guardarLicencia(fechaVenc = LocalDate.now().toString())
        buscar("ARZ001")
        esperarTexto("Licencia vencida o inactiva", substring = true)
    }

    @Test
    fun reglaDeLicenciaBloqueadaInactivaQueVenceHoyOIlegible() {
        // Each case stores an expiry date and an inactive flag. An inactive flag, expiry today or
        // a date not in ISO form blocks the search. Expiry tomorrow and no date at all let it
        // through.
        val casos = mapOf(
            "inactiva" to Pair(LocalDate.now().plusDays(30).toString(), 1),
            "vence hoy" to Pair(LocalDate.now().toString(), 0),
            "fecha ilegible" to Pair("31/12/2099", 0),
            "vence mañana" to Pair(LocalDate.now().plusDays(1).toString(), 0),
            "sin fecha" to Pair(null, 0)
        )
        for ((caso, licencia) in casos) {
            guardarLicencia(fechaVenc = licencia.first, inactivo = licencia.second)
            val bloqueada = caso in setOf("inactiva", "vence hoy", "fecha ilegible")
            assertEquals(caso, !bloqueada, container.licenciaStore.hasLicenciaValida())
            val c = container
            // A fresh view model built from the same container checks the rule without the UI. A
            // blocked search must set an error that starts with "Licencia vencida".
            val vm = ConsultorViewModel(c.repository, c.configStore, c.licenciaStore, c.appContext)
            vm.buscarCodigo("ARZ001")
            assertEquals(caso, bloqueada, vm.uiState.value.mensajeError?.startsWith("Licencia vencida") == true)
        }
    }

    @Test
    fun busquedaPorDescripcionNingunoUnoOVarios() {
        container.configStore.saveBusquedaDescripcion(true)
        abrirConsultor()
        fun porDescripcion(texto: String) {
            // Double-tapping the search icon opens the description search.
            compose.onNodeWithContentDescription("Buscar").performTouchInput { doubleClick() }
            compose.onNodeWithText("Descripción").performTextInput(texto)
            compose.onNodeWithText("Buscar").performClick()
        }
        // No match shows the not-found message. Several matches open a list titled Productos,
        // whose chosen item is shown and logged. A single match goes straight to its result.
        porDescripcion("Chocolate")
        esperarTexto("Producto no encontrado")

        porDescripcion("Arroz")
        esperarTexto("Productos")
        compose.onNodeWithText("Arroz blanco 1 kg").assertExists()
        compose.onNodeWithText("Arroz integral 1 kg").performClick()
        esperarTexto("ARZ002")
        esperar { consultados().any { it.codProd == "ARZ002" } }

        compose.onNodeWithText("Volver").performClick()
        esperarTexto("Consulte su precio")
        porDescripcion("Harina")
        esperarTexto("HAR001")
    }

    @Test
    fun accesoDeAdministrador() {
        abrirConsultor()
        fun entrar(usuario: String, clave: String) {
            compose.onNodeWithText("Usuario").performTextInput(usuario)
            compose.onNodeWithText("Clave").performTextInput(clave)
            compose.onNodeWithText("Ingresar").performClick()
        }
        // An unknown user and a wrong key are each refused. Only the third pair opens the
        // settings.
        compose.onNodeWithContentDescription("Configurar kiosco").performClick()
        entrar("002", "5678")
        esperarTexto("Acceso denegado")
        compose.onNodeWithText("Cancelar").performClick()

        compose.onNodeWithContentDescription("Configurar kiosco").performClick()
        entrar("001", "9999")
        esperarTexto("Acceso denegado")
        compose.onNodeWithText("Cancelar").performClick()

        compose.onNodeWithContentDescription("Configurar kiosco").performClick()
        entrar("001", "1234")
        esperarTexto("Configuración del kiosco")
    }

    @Test
    fun accesoDeAdministradorParaCerrarLaApp() {
        val actividad = abrirConsultor()
        compose.onNodeWithContentDescription("Cerrar").performClick()
        compose.onNodeWithText("Usuario").performTextInput("001")
        compose.onNodeWithText("Clave").performTextInput("1234")
        compose.onNodeWithText("Ingresar").performClick()
        // The correct admin pair entered through the Cerrar icon finishes the activity.
        esperar { actividad.isFinishing }
    }

    @Test
    fun sincronizaLaConfiguracionConLaBaseYConservaLaLicencia() {
        container.configStore.saveNota("Nota local")
        abrirConsultor()
        // Empty table: seeded from the local settings
        esperar {
            // With the remote table empty, the local note is written to it after startup.
            runBlocking { container.repository.getConfigRemota().getOrThrow() }?.nota == "Nota local"
        }

        // A row in the database overwrites the local settings, its logo included
        val png = ByteArrayOutputStream().also {
            // A real 8×8 PNG is used so the remote logo can be turned back into bytes and compared
            // with the locally stored file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val remota = SelleNorConfigRemota(temaIndex = 4, nota = "Nota remota", mostrarPrecio2 = true,
            logoBase64 = Base64.encodeToString(png, Base64.DEFAULT))
        runBlocking { container.repository.saveConfigRemota(remota).getOrThrow() }
        // Reopening the app pulls the remote row over the local settings, including the theme, the
        // price switch and the logo file.
        abrirApp()
        esperar { container.configStore.nota == "Nota remota" }
        esperar { container.configStore.logoPath != null }
        assertEquals(4, container.configStore.temaIndex)
        assertTrue(container.configStore.mostrarPrecio2)
        assertTrue(File(container.configStore.logoPath!!).readBytes().contentEquals(png))

        // The licence service refused the revalidation: the stored licence stays
        assertEquals("kiosko@tienda.test", container.licenciaStore.correo)
        assertTrue(container.licenciaStore.hasLicenciaValida())
    }
}
