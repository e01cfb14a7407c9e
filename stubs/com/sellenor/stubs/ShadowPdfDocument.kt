// Stand-in for PdfDocument's native renderer, which Robolectric lacks: a Robolectric shadow of its natives
// only, registered for every run in robolectric.properties. Each page is drawn into a white bitmap and
// the document is written through PDFBox, one image per page. Needs graphicsMode=NATIVE.
package com.sellenor.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {

    companion object {
        private val paginas = mutableMapOf<Long, MutableList<Bitmap>>()
        private var ultimo = 0L

        private val nInitRaster = Canvas::class.java
            .getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType)
            .apply { isAccessible = true }

        @JvmStatic
        @Implementation
        protected fun nativeStartPage(doc: Long, ancho: Int, alto: Int, l: Int, t: Int, r: Int, b: Int): Long {
            val bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            synchronized(paginas) { paginas.getValue(doc).add(bitmap) }
            return nInitRaster.invoke(null, bitmap.nativeInstance) as Long
        }
    }

    @Implementation
    protected fun nativeCreateDocument(): Long = synchronized(paginas) {
        (++ultimo).also { paginas[it] = mutableListOf() }
    }

    /**
     * Each page is written as one lossless raster image the size of the bitmap, whereas Android's
     * native renderer writes vector PDF content, so text in these files cannot be selected or
     * extracted; the chunk buffer goes unused.
     */
    @Implementation
    protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) {
        PDDocument().use { pdf ->
            for (bitmap in synchronized(paginas) { paginas.getValue(doc).toList() }) {
                val w = bitmap.width
                val h = bitmap.height
                val pixeles = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
                val imagen = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, pixeles, 0, w) }
                val pagina = PDPage(PDRectangle(w.toFloat(), h.toFloat())).also { pdf.addPage(it) }
                PDPageContentStream(pdf, pagina).use {
                    it.drawImage(LosslessFactory.createFromImage(pdf, imagen), 0f, 0f, w.toFloat(), h.toFloat())
                }
            }
            pdf.save(out)
        }
    }

    @Implementation
    protected fun nativeClose(doc: Long) {
        synchronized(paginas) { paginas.remove(doc) }
    }
}
