package com.sellenor.android.model

/**
 * Configuración remota de la app.
 * Contiene preferencias de columnas, temas, textos de bienvenida y otros ajustes.
 */
data class SelleNorConfigRemota(
    // Columnas de precio 1, 2 y 3
    val mostrarPrecio1: Boolean = true,
    val mostrarPrecio2: Boolean = false,
    val mostrarPrecio3: Boolean = false,
    // Columna Existencia
    val mostrarExistencia: Boolean = true,
    // Moneda de la base de datos: true = Dólares
    val bdEnDolares: Boolean = false,
    // Columnas Unidad
    val mostrarPrecioU1: Boolean = true,
    val mostrarPrecioU2: Boolean = false,
    val mostrarPrecioU3: Boolean = false,
    val mostrarExUnidad: Boolean = true,
    // Búsqueda por descripción
    val busquedaDescripcion: Boolean = false,
    // Tema de colores (índice)
    val temaIndex: Int = 0,
    // Textos personalizables
    val nota: String = "",
    val instagram: String = "",
    // Duración del timer en segundos (default 6s)
    val timerSegundos: Int = 6,
    // Logo de la empresa en Base64 (null = sin logo personalizado)
    val logoBase64: String? = null,
    // Saludo por voz
    val saludoVozHabilitado: Boolean = false,
    val saludoVozFrase: String = "Bienvenido",
    // true si el logo tiene fondo propio
    val logoTieneFondo: Boolean = false
)
