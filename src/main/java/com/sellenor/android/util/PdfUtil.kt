/*
 * Draws a list of consulted products as a table on A4 PDF pages, saves the PDF to the public
 * Downloads folder and hands it to a PDF viewer. The public entry point calls generarPdf, which
 * draws the header, column titles and rows on canvas pages and returns the written file, then
 * calls abrirPdf to share that file through a content URI. While drawing, the page, canvas, paint
 * and y cursor are all changed in place, and paint settings carry over from one block to the next.
 */
package com.sellenor.android.util

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Environment
import androidx.core.content.FileProvider
import com.sellenor.android.model.ProductoConsultado
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Genera un PDF con la lista de productos y lo abre con un intent ACTION_VIEW.
 * Usa el PdfDocument nativo de Android.
 *
 * Flujo:
 *   generarYAbrirPdf(context, productos)
 *     → genera PDF con Canvas
 *     → guarda en Downloads/SelleNor_Top50_<timestamp>.pdf
 *     → abre con FileProvider + Intent.ACTION_VIEW
 */
fun generarYAbrirPdf(context: Context, productos: List<ProductoConsultado>) {
    // The file must be fully written before it is opened; if writing throws, no viewer is started.
    val archivo = generarPdf(context, productos)
    abrirPdf(context, archivo)
}

// ── Generación ────────────────────────────────────────────────────────────

private fun generarPdf(context: Context, productos: List<ProductoConsultado>): File {
    val pdfDocument = PdfDocument()
    val paint = Paint()

    // 595 by 842 points is A4; y is the text baseline measured from the top and grows downward.
    val anchoPagina = 595   // A4 en puntos
    val altoPagina  = 842
    val margen      = 40f

    // Prices always show two decimals in this locale, so 1234.5 is drawn as "1.234,50".
    val fmt = NumberFormat.getInstance(Locale("es", "VE")).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }

    var pageNum   = 1
    var pageInfo  = PdfDocument.PageInfo.Builder(anchoPagina, altoPagina, pageNum).create()
    var page      = pdfDocument.startPage(pageInfo)
    var canvas    = page.canvas
    var y         = 50f

    // ── Cabecera del documento ────────────────────────────────────────────
    paint.textSize  = 20f
    paint.isFakeBoldText = true
    paint.color     = Color.rgb(17, 36, 151)
    canvas.drawText("SelleNor - Top 50 Productos más consultados", margen, y, paint)
    y += 20f

    paint.textSize  = 12f
    paint.isFakeBoldText = false
    paint.color     = Color.DKGRAY
    val fechaGen = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
    canvas.drawText("Generado: $fechaGen", margen, y, paint)
    y += 30f

    // ── Encabezados de columna ────────────────────────────────────────────
    paint.isFakeBoldText = true
    paint.textSize  = 10f
    paint.color     = Color.BLACK
    canvas.drawText("Pos", margen, y, paint)
    canvas.drawText("Código", margen + 30f, y, paint)
    canvas.drawText("Descripción", margen + 100f, y, paint)
    canvas.drawText("Precio", margen + 330f, y, paint)
    canvas.drawText("Consultas", margen + 395f, y, paint)
    canvas.drawText("Última consulta", margen + 450f, y, paint)
    y += 4f
    paint.isFakeBoldText = false
    paint.strokeWidth = 1f
    paint.color = Color.DKGRAY
    canvas.drawLine(margen, y, anchoPagina - margen, y, paint)
    y += 16f

    // ── Filas de datos ────────────────────────────────────────────────────
    paint.textSize = 9f

    // The page break is checked before each row is drawn; on page one rows start at y=120 and step
    // by 16, so rows at 120 to 792 fit (43 rows), and the row at 808 starts a new page.
    productos.forEachIndexed { idx, producto ->
        if (y > 800f) {
            // Nueva página
            pdfDocument.finishPage(page)
            // Each new page gets the next page number, and y restarts at 40 so the repeated titles
            // sit near the top.
            pageNum++
            pageInfo = PdfDocument.PageInfo.Builder(anchoPagina, altoPagina, pageNum).create()
            page     = pdfDocument.startPage(pageInfo)
            canvas   = page.canvas
            y        = 40f
            // Repetir cabeceras en cada página
            paint.isFakeBoldText = true
            paint.textSize  = 10f
            paint.color     = Color.BLACK
            canvas.drawText("Pos", margen, y, paint)
            canvas.drawText("Código", margen + 30f, y, paint)
            canvas.drawText("Descripción", margen + 100f, y, paint)
            canvas.drawText("Precio", margen + 330f, y, paint)
            canvas.drawText("Consultas", margen + 395f, y, paint)
            canvas.drawText("Última consulta", margen + 450f, y, paint)
            y += 4f
            paint.isFakeBoldText = false
            paint.strokeWidth = 1f
            paint.color = Color.DKGRAY
            canvas.drawLine(margen, y, anchoPagina - margen, y, paint)
            y += 16f
        }

        // A null price is printed as 0,00 rather than left blank.
        val precioFmt = fmt.format(producto.precio1 ?: 0.0)
        // Stripes are chosen by 1-based position: even rows are drawn dark gray and odd rows
        // black.
        paint.color = if ((idx + 1) % 2 == 0) Color.rgb(68, 68, 68) else Color.BLACK

        canvas.drawText("${idx + 1}", margen, y, paint)
        canvas.drawText(producto.codProd, margen + 30f, y, paint)
        // Descriptions are cut to 30 characters so they stay inside the space before the price
        // column; a null description prints as nothing.
        canvas.drawText(producto.descrip?.take(30) ?: "", margen + 100f, y, paint)
        canvas.drawText(precioFmt, margen + 330f, y, paint)
        canvas.drawText("${producto.cantConsultas}", margen + 400f, y, paint)
        canvas.drawText(producto.fechaUltimaConsulta, margen + 450f, y, paint)
        y += 16f
    }

    // The last page has to be finished before writeTo is called.
    pdfDocument.finishPage(page)

    // ── Guardar en Downloads ──────────────────────────────────────────────
    val nombre = "SelleNor_Top50_${SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(Date())}.pdf"
    // The file name only goes down to the minute, so a second export in the same minute overwrites
    // the first file.
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    dir.mkdirs()
    val archivo = File(dir, nombre)
    // The use block closes the stream, and the document is closed after writing to free its pages.
    FileOutputStream(archivo).use { pdfDocument.writeTo(it) }
    pdfDocument.close()
    return archivo
}

// ── Abrir con FileProvider ────────────────────────────────────────────────

private fun abrirPdf(context: Context, archivo: File) {
    // The authority must match a FileProvider declared for this package, or no URI is built for
    // the file.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        archivo
    )
    Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // The read grant lets the viewer open the content URI, and NEW_TASK allows starting from a
        // context that is not an Activity.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }.also { context.startActivity(it) }
}
