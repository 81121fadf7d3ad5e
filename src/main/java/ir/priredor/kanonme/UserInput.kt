/*
 * Builds the start screen's login card and holds all of its state. The field texts, error texts,
 * focus requesters and loading flag are remembered, so they survive recomposition but not leaving
 * the screen. A composition-bound coroutine scope and the context are created alongside them. All
 * of these are passed down in the order LoginCardContent takes them. The card has no elevation
 * setting, unlike the one in LoginScreen.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * The start screen's login card. It owns every state that LoginCardContent leaves to its caller.
 */
@Composable
fun UserInput() {
    val nationalCode = remember { mutableStateOf("") }
    val nationalError = remember { mutableStateOf("") }
    val nationalFocusRequester = remember { FocusRequester() }
    val mobile = remember { mutableStateOf("") }
    val mobileError = remember { mutableStateOf("") }
    val mobileFocusRequester = remember { FocusRequester() }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        LoginCardContent(
            nationalCode, nationalFocusRequester, nationalError,
            mobile, mobileFocusRequester, mobileError,
            isLoading, scope, context
        )
    }
}
