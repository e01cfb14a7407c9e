/*
 * Drives MainActivity from a clean start through the server form, the licence screen and on to
 * Consultor, checking which screen each stored state opens and what each step saves. Each test
 * begins with a new AppContainer and nothing saved, so the first screen follows only from what the
 * test itself stores before abrirApp.
 */
package com.sellenor.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.net.ServerSocket
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Routing, Configuración and Licencia, from MainActivity. */
class PrimerArranqueTest : KioskoTest() {

    @Test
    fun configuracionPruebaLaConexionYGuarda() {
        val cfg = iniciarSqlServer()
        // With no saved connection, the app opens on the server form.
        abrirApp()
        compose.onNodeWithText("Configuración del servidor").assertExists()

        // With the fields empty, the message shows at once, before any connection is tried, so no
        // wait is needed.
        compose.onNodeWithText("Probar conexión").performClick()
        compose.onNodeWithText("Completa host, base de datos y usuario").assertExists()

        compose.onNodeWithText("Host / IP del servidor").performTextInput(cfg.host)
        compose.onNodeWithText("Puerto").performTextClearance()
        // ServerSocket(0) is closed as soon as its port is read, so nothing listens on this second
        // port and the connection is refused.
        compose.onNodeWithText("Puerto").performTextInput(ServerSocket(0).use { it.localPort }.toString())
        compose.onNodeWithText("Base de datos").performTextInput(cfg.database)
        compose.onNodeWithText("Usuario").performTextInput(cfg.user)
        compose.onNodeWithText("Contraseña").performTextInput(cfg.password)
        compose.onNodeWithText("Probar conexión").performClick()
        esperarTexto("Conexión rechazada. Verifica la IP y el puerto.")

        compose.onNodeWithText("Puerto").performTextClearance()
        compose.onNodeWithText("Puerto").performTextInput(cfg.port)
        compose.onNodeWithText("Probar conexión").performClick()
        esperarTexto("Conexión exitosa")

        // Saving moves on to Licencia and stores exactly what was typed, compared field by field
        // with the data class's equality.
        compose.onNodeWithText("Guardar y continuar").performClick()
        esperarTexto("Activar SelleNor")
        assertEquals(cfg, container.configStore.getConfig())
    }

    @Test
    fun arrancaEnLaPantallaQueTocaYCreaLasTablas() {
        conectar()
        abrirApp().use {
            esperarTexto("Activar SelleNor")
            // The test waits until getTopProductos succeeds against the seeded database, taken as
            // the sign that the app has created its tables on start.
            esperar { runBlocking { container.repository.getTopProductos().isSuccess } }
        }

        // Licence stored but expired: Licencia; valid and validated today: Consultor
        guardarLicencia(fechaVenc = LocalDate.now().minusDays(1).toString())
        // Each use block closes its scenario, so the next launch routes again from what is stored
        // now.
        abrirApp().use { esperarTexto("Activar SelleNor") }
        guardarLicencia()
        abrirApp().use { esperarTexto("Consulte su precio") }
    }

    @Test
    fun licenciaRechazadaSinLicenciaGuardada() {
        conectar()
        abrirApp()
        esperarTexto("Activar SelleNor")
        // With the user field empty, Validar is disabled and the keyboard action shows the field's
        // error instead.
        compose.onNodeWithText("Validar licencia").assertIsNotEnabled()
        compose.onNodeWithText("Correo o usuario").performImeAction()
        compose.onNodeWithText("Ingresa tu correo o usuario").assertExists()

        compose.onNodeWithText("Correo o usuario").performTextInput("kiosko@tienda.test")
        compose.onNodeWithText("Validar licencia").performClick()
        // The licence service can't be reached: its error, and no licence stored
        esperarTexto("api.example", substring = true)
        assertFalse(container.licenciaStore.hasLicenciaGuardada())
    }

    @Test
    fun licenciaGuardadaValidaSinConexionYContinua() {
        conectar()
        // The licence is stored but not validated today, so Licencia still opens first.
        guardarLicencia(validadaHoy = false)
        abrirApp()
        esperarTexto("Activar SelleNor")
        // The licence service can't be reached, yet the stored licence is accepted and its shop
        // and holder are shown.
        compose.onNodeWithText("Validar licencia").performClick()
        esperarTexto("Licencia validada correctamente")
        compose.onNodeWithText("Tienda Ejemplo").assertExists()
        compose.onNodeWithText("Ana Pérez").assertExists()
        compose.onNodeWithText("Continuar").performClick()
        esperarTexto("Consulte su precio")
        // Continuing records today's validation, so no new check is due.
        assertFalse(container.licenciaStore.necesitaRevalidar())
    }
}
