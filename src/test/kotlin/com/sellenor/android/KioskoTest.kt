package com.sellenor.android

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sellenor.android.data.SqlServerConfig
import com.sellenor.android.di.AppDependencies
import com.sellenor.stubs.SqlServerStandIn
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Shared set-up of the tests: a fresh AppContainer for each test, the SQL Server stand-in on a free
 * port of 127.0.0.1, and helpers that seed what a test begins behind.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class KioskoTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()
    val container get() = AppDependencies.container
    private var sqlServer: SqlServerStandIn? = null
    private val abiertas = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun contenedorNuevo() {
        // AppDependencies outlives a test in Robolectric's sandbox: start each test from the new app
        AppDependencies::class.java.getDeclaredField("_container").apply { isAccessible = true }.set(null, null)
        AppDependencies.init(app)
        // Robolectric's native graphics set up their JNI class table on first use, and two threads
        // doing it at once abort the JVM: do it here, before the app decodes logos in the background
        val png = File(app.cacheDir, "arranque.png")
        png.outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        BitmapFactory.decodeFile(png.path)
    }

    @After
    fun cerrar() {
        abiertas.forEach { it.close() }
        sqlServer?.close()
    }

    /** Starts the stand-in and returns the connection a user would type. */
    fun iniciarSqlServer(): SqlServerConfig {
        val port = ServerSocket(0).use { it.localPort }
        sqlServer = SqlServerStandIn(port)
        return SqlServerConfig("127.0.0.1", port.toString(), "sellenor", SqlServerStandIn.USUARIO, SqlServerStandIn.CLAVE)
    }

    fun detenerSqlServerAhora() {
        sqlServer?.close()
        sqlServer = null
    }

    /** A saved connection to the running stand-in. */
    fun conectar() = container.configStore.saveConfig(iniciarSqlServer())

    /** The test's own licence, as the licence service would have stored it. */
    fun guardarLicencia(
        fechaVenc: String? = LocalDate.now().plusDays(30).toString(),
        inactivo: Int = 0,
        validadaHoy: Boolean = true
    ) {
        container.licenciaStore.saveLicencia("kiosko@tienda.test", fechaVenc, "Tienda Ejemplo", "Ana Pérez", inactivo)
        if (validadaHoy) container.licenciaStore.saveUltimaValidacion()
    }

    fun abrirApp(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { abiertas += it }

    val buscador get() = compose.onNode(hasSetTextAction())

    fun abrirConsultor(): MainActivity {
        if (!container.configStore.hasConfig()) conectar()
        guardarLicencia()
        var actividad: MainActivity? = null
        abrirApp().onActivity { actividad = it }
        esperarTexto("Consulte su precio")
        // Robolectric's TextToSpeech reports no engine start by itself: the engine is ready
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
        return actividad!!
    }

    fun buscar(codigo: String) {
        buscador.performTextInput(codigo)
        buscador.performKeyInput { pressKey(Key.Enter) }
    }

    /** Waits for what the app does in the background, letting the main looper run meanwhile. */
    fun esperar(condicion: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condicion()
    }

    /** Lets the app's clock run for whole seconds (delays on the main thread). */
    fun pasarSegundos(segundos: Int) = repeat(segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.waitForIdle()
    }

    fun esperarTexto(texto: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
