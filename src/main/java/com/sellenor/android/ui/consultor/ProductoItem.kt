/*
 * Draws one product row of a lazy list, with the code and description on the left, the first price
 * formatted on the right, and a faint divider below. Tapping the row sends the product code to the
 * view model's search selection.
 */
package com.sellenor.android.ui.consultor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.model.Producto
import java.text.NumberFormat

@Composable
fun LazyItemScope.ProductoItem(
    items: List<Producto>,
    index: Int,
    colorTexto: Color,
    viewModel: ConsultorViewModel,
    fmtDesc: NumberFormat,
    colorAcento: Color
) {
    // The item is read by index, so index must lie within items or this throws
    // IndexOutOfBoundsException.
    val prod = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.seleccionarProductoBusqueda(prod.codProd) }
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A weight of 1f gives the text column all the width the price leaves, so long
        // descriptions wrap instead of pushing the price out.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = prod.codProd, color = colorAcento, fontSize = 11.sp)
            Text(
                text = prod.descrip,
                color = colorTexto,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Text(
            text = fmtDesc.format(prod.precio1),
            color = colorAcento,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
    // The divider uses the text color at 15% opacity, so separators stay fainter than the row
    // text.
    Divider(color = colorTexto.copy(alpha = 0.15f))
}
