/*
 * Logs in as admin through Consultor with abrirAjustes, changes settings on the screen and checks
 * the result in the local config store and in the row read back from the database. enLaBase turns
 * repository errors into null, so esperar keeps polling until the remote write lands.
 */
package com.sellenor.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.sellenor.android.data.ApiConstants
import com.sellenor.android.model.SelleNorConfigRemota
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Kiosk settings and the PDF report, opened as the admin opens them from Consultor. */
class KioskoConfigTest : KioskoTest() {

    private fun abrirAjustes(): MainActivity {
        val actividad = abrirConsultor()
        compose.onNodeWithContentDescription("Configurar kiosco").performClick()
        compose.onNodeWithText("Usuario").performTextInput("001")
        compose.onNodeWithText("Clave").performTextInput("1234")
        compose.onNodeWithText("Ingresar").performClick()
        esperarTexto("Configuración del kiosco")
        return actividad
    }

    /**
     * The settings column scrolls, so each control is scrolled into view before it is clicked.
     */
    private fun pulsar(texto: String) = compose.onNodeWithText(texto).performScrollTo().performClick()

    private fun enLaBase(): SelleNorConfigRemota? = runBlocking { container.repository.getConfigRemota().getOrNull() }

    @Test
    fun guardaCadaAjusteEnElKioskoYEnLaBase() {
        val actividad = abrirAjustes()
        val cfg = container.configStore

        // A column switch is stored only after Guardar cambios. The toast then comes from the
        // screen's saved-preferences effect.
        pulsar("Mostrar Precio 2")
        pulsar("Guardar cambios")
        esperar { enLaBase()?.mostrarPrecio2 == true }
        assertTrue(cfg.mostrarPrecio2)
        esperar { ShadowToast.getTextOfLatestToast() == "Cambios guardados" }

        // Picking a theme tile saves it with no extra button.
        pulsar("Noche")
        esperar { enLaBase()?.temaIndex == 4 }
        assertEquals(4, cfg.temaIndex)

        compose.onNodeWithText("Nota").performScrollTo().performTextInput("Precios incluyen IVA")
        pulsar("Guardar nota")
        esperar { enLaBase()?.nota == "Precios incluyen IVA" }

        // Its checkbox stands on the same line as its text
        val linea = compose.onNodeWithText("Habilitar saludo por voz").performScrollTo().fetchSemanticsNode().boundsInRoot
        val casilla = compose.onAllNodes(isToggleable()).fetchSemanticsNodes()
            .first { it.boundsInRoot.top < linea.bottom && it.boundsInRoot.bottom > linea.top }
        compose.onNode(SemanticsMatcher("casilla del saludo") { it.id == casilla.id }).performClick()
        // The field is cleared first so only the new phrase remains.
        compose.onNodeWithText("Frase base").performTextClearance()
        compose.onNodeWithText("Frase base").performTextInput("Bienvenidos a Tienda Ejemplo")
        pulsar("Guardar")
        esperar { enLaBase()?.saludoVozFrase == "Bienvenidos a Tienda Ejemplo" }
        assertTrue(cfg.saludoVozHabilitado && enLaBase()!!.saludoVozHabilitado)

        // The image picker answers with a picture; it is copied into the app's files
        val imagen = File(app.cacheDir, "elegida.png").apply {
            outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        pulsar("Seleccionar logo")
        // Robolectric records the picker intent instead of showing a picker. Feeding back a file
        // URI with RESULT_OK runs the screen's launcher callback.
        val selector = shadowOf(actividad).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, selector.intent.action)
        shadowOf(actividad).receiveResult(selector.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imagen)))
        esperar { enLaBase()?.logoBase64 != null }
        // The copy lands in the app's files directory, and the button label changes once logoPath
        // is set.
        assertTrue(cfg.logoPath!!.startsWith(app.filesDir.path))
        esperarTexto("Cambiar logo")

        compose.onNodeWithText("Host / IP del servidor").performScrollTo().performTextClearance()
        compose.onNodeWithText("Host / IP del servidor").performTextInput("localhost")
        pulsar("Probar conexión")
        esperarTexto("Conexión exitosa")
        pulsar("Guardar conexión")
        // Saving the connection updates the stored host at once, so no polling is needed.
        assertEquals("localhost", cfg.getConfig()!!.host)

        // Volver: Consultor, and Resultado shows Precio 2
        pulsar("Volver")
        esperarTexto("Consulte su precio")
        buscar("ARZ001")
        esperarTexto("Precio 2")
    }

    @Test
    fun elTimerSeGuardaEntre3y30Segundos() {
        abrirAjustes()
        // Each pair is typed text and expected stored value. The empty case only clears the field,
        // since there is nothing to type.
        for ((escrito, guardado) in listOf("1" to 3, "99" to 30, "" to 6)) {
            compose.onNodeWithText("Segundos").performScrollTo().performTextClearance()
            if (escrito.isNotEmpty()) compose.onNodeWithText("Segundos").performTextInput(escrito)
            pulsar("💾 Guardar timer")
            // The local store is checked at once, while the database copy is polled.
            assertEquals(guardado, container.configStore.timerSegundos)
            esperar { enLaBase()?.timerSegundos == guardado }
        }
    }

    @Test
    fun reporteDeLosProductosMasConsultados() {
        // Robolectric keeps the public folders outside its external storage; a phone has them inside
        val descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        ShadowEnvironment.setExternalStorageDirectory(descargas.parentFile!!.toPath())
        conectar()
        runBlocking {
            container.repository.crearTablaLogSiNoExiste().getOrThrow()
            // Five logged searches, three of them for ARZ001, give the report data to rank.
            for (cod in listOf("ARZ001", "REF024", "ARZ001", "HAR001", "ARZ001")) {
                container.repository.registrarLogBusqueda(ApiConstants.LOG_TIPO_SKU, cod, cod, 1.0).getOrThrow()
            }
        }
        val actividad = abrirAjustes()
        pulsar("Productos más consultados")
        var visor: Intent? = null
        // The report opens through a started activity that Robolectric records. The loop waits for
        // that activity and keeps it.
        esperar { shadowOf(actividad).nextStartedActivity?.also { visor = it } != null }
        assertEquals(Intent.ACTION_VIEW, visor!!.action)
        assertEquals("application/pdf", visor!!.type)
        assertEquals("com.sellenor.android.fileprovider", visor!!.data!!.authority)
        // The PDF is read back through the content URI and must parse as a single page. Exactly
        // one file must be left in Downloads.
        val pdf = app.contentResolver.openInputStream(visor!!.data!!)!!.use { it.readBytes() }
        Loader.loadPDF(pdf).use { assertEquals(1, it.numberOfPages) }
        assertTrue(descargas.listFiles()!!.single().name.startsWith("SelleNor_Top50_"))

        // With the database stopped, the report shows its error
        detenerSqlServerAhora()
        // With the database stopped, the same button ends in a toast carrying the connection
        // error.
        pulsar("Productos más consultados")
        esperar { ShadowToast.getTextOfLatestToast()?.contains("Connection refused") == true }
    }
}
