/*
 * Picks the verify button's inner row: a spinner with a waiting label, a resend label, or a
 * confirm label. The caller's three flags decide which one appears.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.priredor.kanonme.ui.theme.iransansBold

/**
 * The verify button's content: a spinner while a request runs, the resend label once the code has
 * expired and may be sent again, else the confirm label.
 */
@Composable
fun RowScope.ButtonContent(isLoading: Boolean, isExpired: Boolean, canResend: Boolean) {
    // Loading is checked first, so a running request hides the resend label even after the code
    // has expired.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
        // No colour is given here, so this label takes the surrounding content colour, not the
        // explicit white of the other two.
        Text("لطفاً صبر کنید ...", fontSize = 14.sp, fontFamily = iransansBold)
    } else if (isExpired && canResend) {
        Text("ارسال مجدد کد", color = Color.White, fontSize = 14.sp, fontFamily = iransansBold)
    } else {
        Text("تأیید کد", color = Color.White, fontSize = 14.sp, fontFamily = iransansBold)
    }
}
