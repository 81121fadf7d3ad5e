/*
 * Colours shared by the screens, given as ARGB values.
 */
package ir.priredor.kanonme.ui.theme

import androidx.compose.ui.graphics.Color

val darkBlue = Color(0xFF0D3B66)
val lightBlue = Color(0xFF5DADE2)
