/*
 * Wraps a KioskoConfigViewModel as a no-argument function that calls probarConexion on it each
 * time it is invoked.
 */
package com.sellenor.android.ui.kioskoconfig

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 plus this name and signature describe the referenced method.
 */
private class ProbeConnectionRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        KioskoConfigViewModel::class.java,
        "probarConexion",
        "probarConexion()V",
        0
    ),
    Function0<Any?> {
    override fun invoke() {
        (receiver as KioskoConfigViewModel).probarConexion()
    }
}
