/*
 * Renders the login card and checks its input on submit. The card has two digit-only fields, one
 * for the national code and one for the mobile number, each with an animated error line under it,
 * and a button that starts the login. The caller owns all the state: the MutableState holders,
 * focus requesters and coroutine scope. Both functions here read and write those same holders. A
 * click runs onLoginClick, which validates the fields, then either sets error messages and focus
 * or sets isLoading and launches loginSubmit in the caller's scope.
 */
package ir.priredor.kanonme

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.priredor.kanonme.ui.theme.darkBlue
import ir.priredor.kanonme.ui.theme.iransans
import ir.priredor.kanonme.ui.theme.iransansBold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope, so it can only be called from inside a caller's Column. Each error line
 * is visible only while its error string is non-empty, so writing an empty string hides the
 * message with the fade-and-slide exit.
 */
@Composable
fun ColumnScope.LoginCardContent(
    nationalCode: MutableState<String>,
    nationalFocusRequester: FocusRequester,
    nationalError: MutableState<String>,
    mobile: MutableState<String>,
    mobileFocusRequester: FocusRequester,
    mobileError: MutableState<String>,
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    context: Context
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ── عنوان ──
        Text(
            text = "ورود به سامانه کانون من",
            color = Color.Black,
            fontFamily = iransansBold,
            fontSize = 18.sp
        )

        Spacer(modifier = Modifier.height(20.dp))

        // The filter rejects a whole edit rather than trimming it: typing a letter after "123" or
        // pasting eleven digits leaves the value unchanged. An empty string passes all(), so the
        // field can still be cleared.
        OutlinedTextField(
            value = nationalCode.value,
            onValueChange = {
                if (it.all { c -> c.isDigit() }
                    && it.length <= 10
                ) {
                    // Any accepted edit clears the error, which hides the message below until the
                    // next failed submit.
                    nationalCode.value = it
                    nationalError.value = ""
                }
            },
            label = {
                Text(
                    text = "کد ملی",
                    fontFamily = iransans
                )
            },
            textStyle = LocalTextStyle.current.copy(
                fontFamily = iransans,
                textAlign = TextAlign.Center
            ),
            supportingText = null,
            isError = false,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(nationalFocusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        // ── پیام خطای کد ملی ──
        AnimatedVisibility(
            visible = nationalError.value.isNotEmpty(),
            enter = fadeIn() + slideInVertically(initialOffsetY = { -10 }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { -10 })
        ) {
            NationalErrorText(nationalError)
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Uses the same whole-edit filter as the national code field but caps the value at 11
        // digits, so a twelfth keystroke is dropped.
        OutlinedTextField(
            value = mobile.value,
            onValueChange = {
                if (it.all { c -> c.isDigit() }
                    && it.length <= 11
                ) {
                    // Editing the mobile number clears only its own error; the national code error
                    // stays until that field is edited.
                    mobile.value = it
                    mobileError.value = ""
                }
            },
            label = {
                Text(
                    text = "شماره موبایل",
                    fontFamily = iransans
                )
            },
            textStyle = LocalTextStyle.current.copy(
                fontFamily = iransans,
                textAlign = TextAlign.Center
            ),
            isError = false,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(mobileFocusRequester),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
            )
        )

        // ── پیام خطای موبایل ──
        AnimatedVisibility(
            visible = mobileError.value.isNotEmpty(),
            enter = fadeIn() + slideInVertically(initialOffsetY = { -10 }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { -10 })
        ) {
            MobileErrorText(mobileError)
        }

        Spacer(modifier = Modifier.height(20.dp))

        // ── دکمه ورود ──
        Button(
            onClick = {
                onLoginClick(
                    isLoading, nationalCode, nationalError,
                    nationalFocusRequester, mobile, mobileError,
                    mobileFocusRequester, scope, context
                )
            },
            enabled = !isLoading.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = darkBlue,
                contentColor = Color.White
            )
        ) {
            // The label comes from LoginButtonContent, which receives isLoading and can switch
            // what it shows while a submission runs.
            LoginButtonContent(isLoading)
        }
    }
}

/**
 * Checks both fields even when the first one fails, so both error messages can be shown at once.
 */
fun onLoginClick(
    isLoading: MutableState<Boolean>,
    nationalCode: MutableState<String>,
    nationalError: MutableState<String>,
    nationalFocusRequester: FocusRequester,
    mobile: MutableState<String>,
    mobileError: MutableState<String>,
    mobileFocusRequester: FocusRequester,
    scope: CoroutineScope,
    context: Context
) {
    // Matches the button's disabled state, so a call made while a submission is running does
    // nothing.
    if (isLoading.value) return

    // Records whether an earlier check failed; the focus choice and the decision to submit both
    // depend on it.
    var hasError = false

    if (!isValidNationalCode(nationalCode.value)) {
        nationalError.value = "کد ملی معتبر نیست"
        // The national code is checked first, so it takes focus whenever it is invalid.
        nationalFocusRequester.requestFocus()
        hasError = true
    }

    if (!isValidIranMobile(mobile.value)) {
        mobileError.value = "شماره موبایل معتبر نیست"
        // Only the first invalid field takes focus. With both fields invalid, the national code
        // field keeps focus and the mobile field only shows its message.
        if (!hasError) mobileFocusRequester.requestFocus()
        hasError = true
    }

    // Any failure stops here with isLoading still false, so the button stays enabled for another
    // try.
    if (hasError) return

    // This is set before launching so any later click returns at the top guard. Nothing in this
    // file sets it back to false; that is left to loginSubmit.
    isLoading.value = true

    // loginSubmit runs in the caller's scope, so it lives only as long as that scope does. It
    // receives isLoading along with the same value, error and focus holders.
    scope.launch {
        loginSubmit(
            isLoading, context,
            nationalCode, mobile,
            nationalError, nationalFocusRequester,
            mobileError, mobileFocusRequester
        )
    }
}
