/*
 * Forwards a note string to the view model's onNotaChange as a function value.
 */
package com.sellenor.android.ui.kioskoconfig

private class NotaChangeReference(
    private val receiver: KioskoConfigViewModel
) : (String) -> Unit {
    override fun invoke(nota: String) {
        receiver.onNotaChange(nota)
    }
}
