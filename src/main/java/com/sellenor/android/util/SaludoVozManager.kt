package com.sellenor.android.util

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Gestiona la voz de saludo masculino.
 *
 * - Usa el TTS nativo de Android.
 * - Elige la voz masculina en español disponible en el dispositivo.
 * - Evita repetir el saludo en menos de [intervaloMs] milisegundos.
 */
class SaludoVozManager(context: Context) {

    private var tts: TextToSpeech? = null
    private var inicializado = false
    private var ultimoSaludo = 0L
    private val intervaloMs   = 60_000L   // mínimo 1 minuto entre saludos

    init {
        // The callback runs asynchronously. Until it reports SUCCESS, and always if it fails,
        // saludar returns without speaking.
        tts = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                inicializado = true

                // ── Intentar seleccionar voz masculina en español ──────────
                val vocesDisponibles = tts?.voices ?: emptySet()

                // "female" contains "male", so the second check keeps female voices out.
                val vozMasculina = vocesDisponibles.firstOrNull { voz ->
                    voz.locale.language == "es" &&
                    voz.name.contains("male", ignoreCase = true) &&
                    !voz.name.contains("female", ignoreCase = true)
                }

                when {
                    // Voz masculina específica encontrada
                    vozMasculina != null -> tts?.voice = vozMasculina
                    // Cualquier voz en español, o el idioma español si no hay ninguna
                    else -> {
                        val vozEs = vocesDisponibles.firstOrNull { it.locale.language == "es" }
                        if (vozEs != null) tts?.voice = vozEs
                        else tts?.language = Locale("es", "ES")
                    }
                }

                // Ritmo ligeramente pausado
                tts?.setSpeechRate(0.90f)
                // Tono ligeramente más bajo → suena más masculino
                tts?.setPitch(0.85f)
            }
        }
    }

    /**
     * Pronuncia [frase] en voz alta.
     * Solo habla si pasó al menos [intervaloMs] desde el último saludo.
     */
    fun saludar(frase: String) {
        if (!inicializado) return
        val ahora = System.currentTimeMillis()
        // The first call always passes because ultimoSaludo starts at 0. Calls inside the interval
        // are dropped, not queued.
        if (ahora - ultimoSaludo < intervaloMs) return
        ultimoSaludo = ahora
        // QUEUE_FLUSH cuts off anything still being spoken. The timestamp keeps each utterance ID
        // distinct.
        tts?.speak(frase, TextToSpeech.QUEUE_FLUSH, null, "saludo_$ahora")
    }

    /** Liberar recursos del motor TTS. */
    fun liberar() {
        tts?.apply {
            stop()
            shutdown()
        }
        // After this, saludar does nothing, since every call goes through the null-safe tts.
        tts = null
    }
}
