/*
 * Models a connection test's states: idle, testing, success, or an error carrying its message.
 */
package com.sellenor.android.ui.kioskoconfig

sealed class ConexionResult {
    object Idle    : ConexionResult()
    object Testing : ConexionResult()
    object Success : ConexionResult()
    data class Error(val message: String) : ConexionResult()
}
