/*
 * Shows one looked-up product on a full-screen gradient in the active theme, reading every display
 * switch straight from the config store while composing. The view model supplies the countdown
 * seconds, a volver flag and a logo load key. When volver turns true the screen calls onVolver,
 * and the button calls volverAhora. Prices go through the local FilaPrecio helper, which picks the
 * currency layout. Unit prices and unit stock appear only for packaged products.
 */
package com.sellenor.android.ui.resultado

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.di.AppDependencies
import com.sellenor.android.model.Producto
import com.sellenor.android.model.TEMAS
import com.sellenor.android.model.esTemaOscuro
import java.text.NumberFormat
import java.util.Locale

/**
 * Detalle del producto consultado: precios y existencias que la configuración activa; vuelve al
 * consultor al terminar la cuenta regresiva o con Volver.
 */
@Composable
fun ResultadoScreen(
    producto: Producto,
    onVolver: () -> Unit,
    vm: ResultadoViewModel
) {
    val cfg = remember { AppDependencies.container.configStore }
    val segundos by vm.segundosRestantes.collectAsState()
    val volver by vm.volver.collectAsState()
    // The effect reruns when volver changes and navigates only once it reads true. A false value
    // does nothing.
    LaunchedEffect(volver) { if (volver) onVolver() }

    // coerceIn keeps an out-of-range stored index inside the list: a negative value shows the
    // first theme and any value past the end shows the last.
    val tema = TEMAS[cfg.temaIndex.coerceIn(0, TEMAS.lastIndex)]
    // Text is white on dark themes and uses the fixed color otherwise. The Volver button below
    // swaps the pair so it contrasts with the accent background.
    val colorTexto = if (tema.esTemaOscuro()) Color.White else Color(0xFF212121)
    // The logo is decoded again only when logoLoadKey changes. A missing path, an undecodable file
    // or an exception all leave logo null, and then no image is drawn.
    val logo = remember(vm.logoLoadKey) {
        cfg.logoPath?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
    }
    // Prices always show two decimals, so 12.5 prints as 12,50 in the Venezuelan Spanish format.
    // Quantities use the same locale with its default digits.
    val fmt = remember {
        NumberFormat.getInstance(Locale("es", "VE")).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
    }
    val fmtCantidad = remember { NumberFormat.getInstance(Locale("es", "VE")) }

    // A price in USD also shows its bolívares at the product's exchange factor
    @Composable
    fun FilaPrecio(etiqueta: String, precio: Double) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(etiqueta, color = colorTexto, fontSize = 20.sp)
            Column(horizontalAlignment = Alignment.End) {
                // With bdEnDolares set, the price is taken as dollars and a second line multiplies
                // it by producto.factorConf. For example, 2.00 with a factor of 36.5 shows $ 2,00
                // over Bs 73,00. Otherwise the same number is shown once, as bolívares.
                if (cfg.bdEnDolares) {
                    Text("$ ${fmt.format(precio)}", color = tema.colorAcento, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text("Bs ${fmt.format(precio * producto.factorConf)}", color = colorTexto, fontSize = 18.sp)
                } else {
                    Text("Bs ${fmt.format(precio)}", color = tema.colorAcento, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(tema.gradienteInicio, tema.gradienteMedio, tema.gradienteFin)))
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        logo?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Logo",
                modifier = Modifier
                    .height(90.dp)
                    .then(if (cfg.logoEsquinasRedondeadas) Modifier.clip(RoundedCornerShape(16.dp)) else Modifier),
                contentScale = ContentScale.Fit
            )
        }
        Text(producto.codProd, color = colorTexto.copy(alpha = 0.7f), fontSize = 14.sp)
        Text(producto.descrip, color = colorTexto, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

        if (cfg.mostrarPrecio1) FilaPrecio("Precio 1", producto.precio1)
        if (cfg.mostrarPrecio2) FilaPrecio("Precio 2", producto.precio2)
        if (cfg.mostrarPrecio3) FilaPrecio("Precio 3", producto.precio3)
        if (cfg.mostrarExistencia) Text("Existencia: ${fmtCantidad.format(producto.existen)}", color = colorTexto, fontSize = 18.sp)

        // Unit prices and unit stock apply only to packaged products, so their switches have no
        // effect when esEmpaque is false.
        if (producto.esEmpaque) {
            if (cfg.mostrarPrecioU1) FilaPrecio("Precio unitario 1", producto.precioU)
            if (cfg.mostrarPrecioU2) FilaPrecio("Precio unitario 2", producto.precioU2)
            if (cfg.mostrarPrecioU3) FilaPrecio("Precio unitario 3", producto.precioU3)
            if (cfg.mostrarExUnidad) Text("Existencia en unidades: ${fmtCantidad.format(producto.exUnidad)}", color = colorTexto, fontSize = 18.sp)
        }

        // A blank note or Instagram text hides its line entirely.
        if (cfg.nota.isNotBlank()) Text(cfg.nota, color = colorTexto, fontSize = 14.sp, textAlign = TextAlign.Center)
        if (cfg.instagram.isNotBlank()) Text("Instagram: ${cfg.instagram}", color = tema.colorAcento, fontSize = 14.sp)

        // segundos comes from the view model's countdown. This line only displays it, and the
        // return itself happens through the volver flag above.
        Text("Volviendo en $segundos s", color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
        Button(
            onClick = vm::volverAhora,
            colors = ButtonDefaults.buttonColors(containerColor = tema.colorAcento)
        ) { Text("Volver", color = if (tema.esTemaOscuro()) Color(0xFF212121) else Color.White) }
    }
}
