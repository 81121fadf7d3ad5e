/*
 * Draws one footer-bar button as a clickable column with an icon over a small label. Only the
 * label reacts to isLoggedIn, because the icon is never tinted.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.priredor.kanonme.ui.theme.darkBlue
import ir.priredor.kanonme.ui.theme.iransans

/**
 * One item of the footer bar: icon over label, the whole item clickable. The label takes
 * selectedTextColor while the user is logged in, else unSelectedTextColor.
 */
@Composable
fun BottomBarItem(
    iconRes: Int,
    label: String,
    onClick: () -> Unit,
    isLoggedIn: Boolean = false,
    unSelectedTextColor: Color = Color.Gray,
    selectedTextColor: Color = darkBlue
) {
    // clickable comes before padding, so the 8dp padding is part of the touch area.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label also serves as the icon's content description, so a screen reader has text
        // even where the icon alone is shown.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = label,
            modifier = Modifier.size(28.dp)
        )
        Text(
            text = label,
            color = if (isLoggedIn) selectedTextColor else unSelectedTextColor,
            fontSize = 12.sp,
            fontFamily = iransans
        )
    }
}
