/*
 * Connection test states: idle, running, succeeded, or failed with a message.
 */
package com.sellenor.android.ui.configuracion

sealed class TestResult {
    object Idle    : TestResult()
    object Testing : TestResult()
    object Success : TestResult()
    data class Error(val message: String) : TestResult()
}
