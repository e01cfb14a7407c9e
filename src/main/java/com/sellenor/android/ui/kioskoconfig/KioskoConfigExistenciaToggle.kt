/*
 * Wraps viewModel.onMostrarExistenciaChange as a (Boolean) -> Unit object, passing each checked
 * value straight through unchanged.
 */
package com.sellenor.android.ui.kioskoconfig

internal class KioskoConfigExistenciaToggle(private val viewModel: KioskoConfigViewModel) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        viewModel.onMostrarExistenciaChange(checked)
    }

}
