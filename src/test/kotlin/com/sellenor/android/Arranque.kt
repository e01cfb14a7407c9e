/*
 * Waits for Compose to go idle inside the opened activity, then gathers every text from the
 * semantics tree and draws the window's decor view into a bitmap, so both outputs reflect the same
 * settled frame.
 */
package com.sellenor.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Test

/**
 * The app's start here (README): launches MainActivity in Robolectric, prints the texts on the
 * screen and saves a screenshot to target/pantalla.png. Not part of the test run.
 */
class Arranque : KioskoTest() {

    @Test
    fun arrancar() {
        abrirApp().onActivity { activity ->
            compose.waitForIdle()
            // The matcher accepts every node and the unmerged tree is searched, so texts inside
            // merged parents are listed one by one. Editable field contents follow each node's
            // plain texts.
            val textos = compose.onAllNodes(SemanticsMatcher("texto") { true }, useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { n ->
                    (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }
                }
                .filter { it.isNotBlank() }
            println("── Pantalla ──")
            textos.forEach(::println)

            val vista = activity.window.decorView
            // The bitmap takes the decor view's current size. PNG is lossless, so the quality
            // value 100 has no effect.
            val bitmap = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(bitmap))
            // The relative path resolves against the test process's working directory.
            val archivo = File("target/pantalla.png")
            archivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Captura: ${archivo.absolutePath}")
        }
    }
}
