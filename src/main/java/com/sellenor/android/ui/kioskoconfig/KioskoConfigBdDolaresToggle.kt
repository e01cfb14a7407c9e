/*
 * Wraps viewModel.onBdEnDolaresChange as a (Boolean) -> Unit object, passing each checked value
 * straight through.
 */
package com.sellenor.android.ui.kioskoconfig

internal class KioskoConfigBdDolaresToggle(private val viewModel: KioskoConfigViewModel) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        viewModel.onBdEnDolaresChange(checked)
    }

}
