/*
 * Immutable form state: connection fields kept as strings, port defaulting to "1433", plus test
 * result and saved flag.
 */
package com.sellenor.android.ui.configuracion

data class ConfigUiState(
    val host: String     = "",
    val port: String     = "1433",
    val database: String = "",
    val username: String = "",
    val password: String = "",
    val testResult: TestResult = TestResult.Idle,
    val guardado: Boolean      = false,
)
