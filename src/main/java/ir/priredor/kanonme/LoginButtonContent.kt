/*
 * Draws the inside of a button row based on a shared loading flag. While the flag is true it shows
 * a 20 dp white spinner, an 8 dp gap and a progress label; otherwise it shows only a white action
 * label.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.priredor.kanonme.ui.theme.iransansBold

@Composable
fun RowScope.LoginButtonContent(isLoading: MutableState<Boolean>) {
    // Reading the value here makes the content recompose whenever the flag changes, for example
    // when loginSubmit clears it after the request.
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text("در حال ارسال ...", fontSize = 14.sp, fontFamily = iransansBold)
    } else {
        Text("ارسال کد اعتبار سنجی", color = Color.White, fontSize = 14.sp, fontFamily = iransansBold)
    }
}
