/*
 * Renders the mobile error from the shared state as red 12 sp text with 4 dp top padding, and
 * loginSubmit fills it only for the mobile_not_found status. The AnimatedVisibilityScope receiver
 * limits calls to AnimatedVisibility content.
 */
package ir.priredor.kanonme

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.priredor.kanonme.ui.theme.iransans

@Composable
fun AnimatedVisibilityScope.MobileErrorText(mobileError: MutableState<String>) {
    Text(
        text = mobileError.value,
        color = Color.Red,
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 4.dp),
        fontFamily = iransans
    )
}
