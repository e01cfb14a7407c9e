/*
 * Handles each Unit emitted by a flow by reloading the view model's logo preferences, one emission
 * at a time.
 */
package com.sellenor.android.ui.consultor

import kotlinx.coroutines.flow.FlowCollector

class RecargarPreferenciasCollector<T>(
    private val viewModel: ConsultorViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.recargarPreferenciasLogo()
    }
}
