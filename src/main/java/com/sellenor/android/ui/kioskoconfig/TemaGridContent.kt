/*
 * Draws a fixed grid of theme tiles, where each tile shows its theme's gradient and name and marks
 * the current selection. The selected tile is not tracked here: each tile compares its index with
 * temaIndex read from the shared UI state. A tap only passes the index to the view model's
 * onTemaIndexChange. The highlight therefore moves only after the view model writes a new
 * temaIndex into that state, which makes Compose redraw the grid.
 */
package com.sellenor.android.ui.kioskoconfig

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.android.model.TEMAS

/**
 * Holds the observed UI state and the view model that receives taps, so Content can read one and
 * report to the other.
 */
internal class TemaGridContent(
    private val state: State<KioskoConfigUiState>,
    private val model: KioskoConfigViewModel
) {
    @Composable
    fun Content() {
        // Theme picker laid out as 5 rows of 3 tiles
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // The loop bounds are fixed rather than taken from TEMAS, so only indices 0 to 14 are
            // shown and TEMAS must have at least 15 entries, or indexing throws.
            for (fila in 0 until 5) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (col in 0 until 3) {
                        // Row-major index: for example, row 2, column 1 gives 2 * 3 + 1 = 7.
                        val idx = fila * 3 + col
                        val tema = TEMAS[idx]
                        // Reading state.value here subscribes this composable to changes, so a new
                        // temaIndex redraws the tiles.
                        val sel = state.value.temaIndex == idx
                        // The weight splits each row's width equally among its three tiles. The
                        // clip, applied before border and clickable, rounds both the gradient and
                        // the click feedback to the same 8dp corners.
                        Box(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .border(
                                    if (sel) 3.dp else 1.dp,
                                    if (sel) AzulConf else Color.LightGray,
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable { model.onTemaIndexChange(idx) }
                        ) {
                            // This 60dp gradient box sets the tile's height, and the name and
                            // check mark are stacked over it.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(60.dp)
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(
                                                tema.gradienteInicio,
                                                tema.gradienteMedio,
                                                tema.gradienteFin
                                            )
                                        )
                                    )
                            )
                            // The name sits on a translucent white strip along the bottom edge so
                            // the accent-coloured text stays legible over any gradient.
                            Text(
                                tema.nombre,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.BottomCenter)
                                    .background(Color.White.copy(alpha = 0.75f))
                                    .padding(vertical = 2.dp),
                                color = tema.colorAcento,
                                fontSize = 10.sp,
                                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                            // The check mark appears only on the selected tile, in its top-right
                            // corner, alongside the thicker border and bold name.
                            if (sel) {
                                Icon(
                                    Icons.Default.Check,
                                    null,
                                    modifier = Modifier
                                        .size(18.dp)
                                        .align(Alignment.TopEnd)
                                        .padding(2.dp),
                                    tint = AzulConf
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
