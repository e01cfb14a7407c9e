package com.sellenor.android.data

import android.util.Log

/**
 * Ejecuta un bloque y registra cualquier excepción antes de devolver el Result.
 */
internal fun <T> runIoLogged(op: String, block: () -> T): Result<T> =
    runCatching(block).onFailure { e ->
        Log.e("Repository", "Error en $op: ${e.message}")
    }
