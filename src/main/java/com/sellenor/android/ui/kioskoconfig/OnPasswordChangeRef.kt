/*
 * Adapts a KioskoConfigViewModel into a one-argument String function that passes each call to its
 * onPasswordChange method.
 */
package com.sellenor.android.ui.kioskoconfig

import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPasswordChangeRef(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        KioskoConfigViewModel::class.java,
        "onPasswordChange",
        "onPasswordChange(Ljava/lang/String;)V",
        0
    ),
    Function1<String, Any?> {
    /**
     * The constructor accepts Any, but this cast means a receiver of another type throws
     * ClassCastException.
     */
    override fun invoke(password: String) {
        (receiver as KioskoConfigViewModel).onPasswordChange(password)
    }
}
