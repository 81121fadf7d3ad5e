/*
 * Wraps OutlinedTextField with the login form's fixed settings: single line, chosen keyboard, and
 * a focus requester. The value and error state stay with the caller.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType

/**
 * A labelled, single-line outlined field of the login screen. The focus requester is attached so
 * the caller can move the cursor to it.
 */
@Composable
fun EditableTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isError: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Number,
    textStyle: TextStyle
) {
    // The caller's modifier is applied first and focusRequester is chained after it, so a caller
    // cannot drop the focus hook by passing its own modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(text = label, fontFamily = textStyle.fontFamily) },
        isError = isError,
        singleLine = true,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = modifier.focusRequester(focusRequester)
    )
}
