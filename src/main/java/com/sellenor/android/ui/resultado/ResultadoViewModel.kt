package com.sellenor.android.ui.resultado

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sellenor.android.di.AppDependencies
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para [ResultadoScreen]: gestiona la cuenta regresiva de segundos
 * antes de volver y el logoLoadKey.
 */
class ResultadoViewModel : ViewModel() {

    companion object {
        /** Los segundos guardados en la configuración del kiosco (timerSegundos). */
        val SEGUNDOS_TOTAL: Int get() = AppDependencies.container.configStore.timerSegundos
    }

    /** Timestamp usado como clave de carga del logo. */
    val logoLoadKey = System.currentTimeMillis()

    private val _segundosRestantes = MutableStateFlow(SEGUNDOS_TOTAL)
    val segundosRestantes = _segundosRestantes.asStateFlow()

    private val _volver = MutableStateFlow(false)
    val volver = _volver.asStateFlow()

    init {
        viewModelScope.launch {
            // The initial value already shows SEGUNDOS_TOTAL. With 6, the loop emits 5 down to 0,
            // one per second, and volver turns true after 6 s.
            for (i in SEGUNDOS_TOTAL - 1 downTo 0) {
                delay(1_000L)
                _segundosRestantes.value = i
            }
            _volver.value = true
        }
    }

    /**
     * The countdown keeps running. When it ends it sets volver to true again, and StateFlow does
     * not re-emit an equal value.
     */
    fun volverAhora() {
        _volver.value = true
    }
}
