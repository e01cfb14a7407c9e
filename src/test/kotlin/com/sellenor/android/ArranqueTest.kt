package com.sellenor.android

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class ArranqueTest : KioskoTest() {
    @Test
    fun nuevaInstalacionAbreConfiguracion() {
        abrirApp()
        compose.onNodeWithText("Configuración del servidor").assertExists()
    }
}
