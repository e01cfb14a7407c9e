/*
 * Wraps viewModel.onNotaChange as a (String) -> Unit object, forwarding each edited text value.
 */
package com.sellenor.android.ui.kioskoconfig

internal class KioskoConfigNotaChange(private val viewModel: KioskoConfigViewModel) : Function1<String, Unit> {
    override fun invoke(value: String) {
        viewModel.onNotaChange(value)
    }

}
