package com.sellenor.android

import com.sellenor.android.model.Producto

/**
 * Pantallas de la app; la navegación usa estado simple sin Navigation Compose.
 */
sealed class Pantalla {
    object Configuracion : Pantalla()
    object Licencia      : Pantalla()
    object Consultor     : Pantalla()
    object KioskoConfig  : Pantalla()
    /**
     * The default id is creation time in milliseconds, so repeated results for one product get
     * distinct ViewModel keys.
     */
    data class Resultado(
        val producto   : Producto,
        val tipoCambio : Double,
        val id         : Long = System.currentTimeMillis(),  // key única por resultado
    ) : Pantalla()
}
