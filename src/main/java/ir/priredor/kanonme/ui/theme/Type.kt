/*
 * Font families built from bundled font files. The bold file is registered with FontWeight.Bold,
 * so it matches bold requests.
 */
package ir.priredor.kanonme.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ir.priredor.kanonme.R

val iransans = FontFamily(Font(R.font.iransans))
val iransansBold = FontFamily(Font(R.font.iransans_bold, FontWeight.Bold))
