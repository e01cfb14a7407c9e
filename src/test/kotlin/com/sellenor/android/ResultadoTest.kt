package com.sellenor.android

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

/** Resultado, reached through a search from MainActivity. */
class ResultadoTest : KioskoTest() {

    @Test
    fun muestraLosPreciosQueLaConfiguracionActivaYVuelve() {
        container.configStore.saveBdEnDolares(true)
        container.configStore.saveTimerSegundos(4)
        container.configStore.saveNota("Precios incluyen IVA")
        val actividad = abrirConsultor()
        buscar("REF024")
        esperarTexto("Refresco cola 355 ml x24")
        // Only Precio 1 is on; USD prices with their bolívares at the product's factor (40)
        compose.onNodeWithText("$ 18,00").assertExists()
        compose.onNodeWithText("Bs 720,00").assertExists()
        compose.onNodeWithText("Precio 2").assertDoesNotExist()
        // A pack shows its unit price and its stock in units
        compose.onNodeWithText("$ 0,80").assertExists()
        compose.onNodeWithText("Bs 32,00").assertExists()
        compose.onNodeWithText("Existencia en unidades: 240").assertExists()
        compose.onNodeWithText("Precios incluyen IVA").assertExists()

        // Back to Consultor after the saved seconds
        compose.onNodeWithText("Volviendo en 4 s").assertExists()
        pasarSegundos(3)
        compose.onNodeWithText("Volviendo en 1 s").assertExists()
        pasarSegundos(1)
        compose.onNodeWithText("Consulte su precio").assertExists()

        // Or at once with Volver
        buscar("ARZ001")
        esperarTexto("Arroz blanco 1 kg")
        compose.onNodeWithText("Volver").performClick()
        esperarTexto("Consulte su precio")
        // Neither result's view model stays behind in the activity
        assertTrue(actividad.viewModelStore.keys().none { it.startsWith("resultado_") })
    }
}
