/*
 * Wraps viewModel.onMostrarPrecio3Change as a (Boolean) -> Unit object, passing each checked value
 * straight through.
 */
package com.sellenor.android.ui.kioskoconfig

internal class KioskoConfigPrecio3Toggle(private val viewModel: KioskoConfigViewModel) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        viewModel.onMostrarPrecio3Change(checked)
    }

}
