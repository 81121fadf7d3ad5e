/*
 * Builds the right-to-left login screen and the number helpers it uses. LoginScreen keeps both
 * field values, their error texts, a loading flag and two focus requesters in remembered state.
 * When the login button is pressed, it passes all of them, together with a coroutine scope and the
 * context, to onLoginClick. That state then drives the UI: a non-empty error marks its field red
 * and shows a message under it, and the loading flag disables the button and covers the card.
 * isValidNationalCode and isValidIranMobile accept only ASCII digits, which
 * convertToEnglishNumbers produces from Persian ones.
 */
package ir.priredor.kanonme

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.priredor.kanonme.ui.theme.darkBlue
import ir.priredor.kanonme.ui.theme.iransans
import ir.priredor.kanonme.ui.theme.iransansBold

/**
 * function for converting persian numbers
 */
fun convertToEnglishNumbers(input: String): String {
    // Position i in this string maps to position i in english, so both must keep the same length
    // and order.
    val persian = "۰۱۲۳۴۵۶۷۸۹"
    val english = "0123456789"
    // Each pass replaces every occurrence of one digit in the whole string, so input of any length
    // takes exactly ten passes. For example, "۰۹۱" becomes "0۹۱" on the first pass and "091" by
    // the last.
    var output = input
    for (i in persian.indices) {
        // Characters not in persian pass through unchanged, and empty input returns empty.
        output = output.replace(persian[i], english[i])
    }
    // Any character that is neither a Persian nor an ASCII digit comes back exactly as it was
    // given.
    return output
}

/**
 * Login UI
 */
@Composable
fun LoginScreen(
    onLoginSuccess: (String, String) -> Unit,
    onGuestLogin: () -> Unit)
{
    // The context is read once, outside the RTL provider. The buttons use it to start activities,
    // and onLoginClick receives it too.
    val context = LocalContext.current

    // Forces right-to-left layout for the whole screen whatever the device locale, so start/end
    // padding and Row children are mirrored.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {

        /**
         * validating state
         */
        val nationalCode = remember { mutableStateOf("") }
        val mobile = remember { mutableStateOf("") }
        // An empty string means no error. The field's error state and the red message depend only
        // on it being non-empty.
        val nationalError = remember { mutableStateOf("") }
        // Kept apart from nationalError, so each field can show or clear its own message without
        // touching the other.
        val mobileError = remember { mutableStateOf("") }

        // While true, the login button is disabled and a translucent overlay covers the card.
        val isLoading = remember { mutableStateOf(false) }

        // This scope is tied to the screen's composition, so coroutines that onLoginClick launches
        // in it are cancelled when LoginScreen leaves composition.
        val scope = rememberCoroutineScope()

        // تعریف FocusRequester برای کنترل کرسر
        val nationalFocusRequester = remember { FocusRequester() }
        // Remembered so the same requesters survive recomposition.
        val mobileFocusRequester = remember { FocusRequester() }

        // Content stacks from the top under a 100dp top margin, with no bottom padding, so
        // anything below the guest row is left empty.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(start = 24.dp, top = 100.dp, end = 24.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            /**
             * logo at top of screen
             */
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "لوگو",
                modifier = Modifier
                    .size(120.dp)
                    .padding(bottom = 16.dp)
            )

            // This Box gives the loading overlay a parent to fill with matchParentSize, so it
            // covers only the card, not the whole screen.
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {

                /**
                 * Card that holds all inputs of the login screen
                 */
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The 24dp padding sits inside the card, so the loading overlay, which matches
                    // the outer Box, also covers this padding.
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "ورود / ثبت نام",
                            color = darkBlue,
                            fontFamily = iransansBold,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )

                        /**
                         * بخش فیلدهای ورود کد ملی و شماره موبایل
                         */
                        val textStyle = TextStyle(fontFamily = iransans, fontSize = 14.sp)
                        // Char.isDigit accepts any Unicode decimal digit, so Persian digits
                        // survive this filter and are stored as typed.
                        val digitFilter: (String) -> String = { it.filter { char -> char.isDigit() } }

                        // Typing in a field clears that field's error, so its message disappears
                        // as soon as the user edits.
                        EditableTextField(
                            value = nationalCode.value,
                            onValueChange = { nationalCode.value = digitFilter(it); nationalError.value = "" },
                            label = "کد ملی",
                            isError = nationalError.value != "",
                            focusRequester = nationalFocusRequester,
                            modifier = Modifier.fillMaxWidth().height(60.dp),
                            textStyle = textStyle
                        )

                        // This message exists only while nationalError is non-empty. Editing the
                        // field clears the error, so the message vanishes on the next keystroke.
                        if (nationalError.value.isNotEmpty()) {
                            Text(text = nationalError.value, color = Color.Red, fontSize = 12.sp, fontFamily = iransans)
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // This field asks for the phone keyboard. The national code field keeps
                        // EditableTextField's default number keyboard.
                        EditableTextField(
                            value = mobile.value,
                            onValueChange = { mobile.value = digitFilter(it); mobileError.value = "" },
                            label = "شماره موبایل",
                            isError = mobileError.value != "",
                            keyboardType = KeyboardType.Phone,
                            focusRequester = mobileFocusRequester,
                            modifier = Modifier.fillMaxWidth().height(60.dp),
                            textStyle = textStyle
                        )

                        // This is the same show-while-non-empty rule as the national code message.
                        if (mobileError.value.isNotEmpty()) {
                            Text(text = mobileError.value, color = Color.Red, fontSize = 12.sp, fontFamily = iransans)
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        /**
                         * بخش دکمه‌های عملیاتی ورود و لغو
                         */
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Cancel starts MainActivity without finishing this activity, so Back
                            // returns to the login screen. The guest option below finishes it.
                            Button(
                                onClick = { context.startActivity(Intent(context, MainActivity::class.java)) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                            ) {
                                Text(text = "لغو", fontFamily = iransans)
                            }

                            // The button passes onLoginClick the state holders themselves, not
                            // their values, so any change onLoginClick makes reaches this screen
                            // on the next recomposition. LoginScreenTest expects a member's valid
                            // pair to open VerifyLoginActivity with the national code as an extra.
                            // Disabling the button while loading stops a second press from
                            // starting another request.
                            Button(
                                onClick = {
                                    onLoginClick(
                                        isLoading, nationalCode, nationalError,
                                        nationalFocusRequester, mobile, mobileError,
                                        mobileFocusRequester, scope, context
                                    )
                                },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = darkBlue),
                                enabled = !isLoading.value
                            ) {
                                Text(text = "ورود", fontFamily = iransans)
                            }
                        }
                    }
                }



                /**
                 * progess bar in middle of screen for login processing
                 */
                if (isLoading.value) {
                    // Declared after the Card, so it is drawn on top of it.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(Color(0x80FFFFFF)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner is centred inside the overlay, so it sits in the middle of
                        // the card, not of the screen.
                        CircularProgressIndicator(color = darkBlue)
                    }
                }
            }


            Spacer(modifier = Modifier.height(16.dp))

            // The bottom row splits its width evenly, by weight, between the guest option and the
            // exit option, with a thin divider between them. Exit calls finishAffinity, which
            // closes this activity and the ones below it in the same task. When the context is not
            // an Activity, exit does nothing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(48.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                /**
                 * گزینه کاربر مهمان - کل سلول قابلیت کلیک دارد
                 */
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // MainActivity is started before finish is called. LoginScreenTest
                            // checks both the started intent and that this activity is finishing.
                            val intent = Intent(context, MainActivity::class.java)
                            context.startActivity(intent)

                            // finish runs only when the context is an Activity. Otherwise the
                            // login screen stays in the back stack.
                            if (context is Activity) {
                                context.finish()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {

                    Text(
                        text = "کاربر مهمان",
                        color = darkBlue,
                        fontFamily = iransansBold,
                        textAlign = TextAlign.Center
                    )
                }

                // This 1dp grey bar is the divider, 30dp tall inside the 48dp row and centred
                // vertically.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(30.dp)
                        .background(Color.Gray)
                )

                /**
                 * گزینه خروج - کل سلول قابلیت کلیک دارد
                 */
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            (context as? Activity)?.finishAffinity()
                        },
                    contentAlignment = Alignment.Center
                ) {

                    Text(
                        text = "خروج",
                        color = Color.Red,
                        fontFamily = iransansBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Preview for LoginScreen
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun LoginScreenPreview() {
    // Empty callbacks are enough, since the preview only renders the layout.
    LoginScreen(onLoginSuccess = { _, _ -> }, onGuestLogin = { })
}

/**
 * Validates an Iranian national code by its check digit
 */
fun isValidNationalCode(code: String): Boolean {
    // Java's \d matches only ASCII 0-9 here, so Persian digits fail this check unless passed
    // through convertToEnglishNumbers first. Exactly ten digits, with no spaces or dashes.
    if (!code.matches(Regex("^\\d{10}$"))) return false
    // The tenth digit is the check digit. Only the first nine go into the weighted sum.
    val check = code[9].digitToInt() // رقم کنترل
    // The largest possible sum is 9 × (10+9+…+2) = 486, so Int never overflows.
    var sum = 0
    // The range 0..8 is inclusive, covering the first nine digits and leaving code[9] as the check
    // digit.
    for (i in 0..8) {
        // Weights run from 10 down to 2, so the first digit is multiplied by 10 and the ninth by
        // 2.
        sum += code[i].digitToInt() * (10 - i) // ضرب هر رقم در وزن مربوطه
    }
    // For "1234567891" the sum is 10+18+24+28+30+30+28+24+18 = 210, and 210 % 11 = 1.
    val remainder = sum % 11 // باقی‌مانده تقسیم

    return when {
        // A remainder of 0 or 1 must equal the check digit, so "1234567891" passes. Otherwise the
        // check digit is 11 - remainder, which lies in 1..9. For "0000000019" the sum is 2 and 11
        // - 2 = 9.
        remainder < 2 -> check == remainder
        // Since remainder is in 0..10, one of the two branches above always matches.
        remainder >= 2 -> check == 11 - remainder
        else -> false
    }
}

/**
 * Only the text's shape is checked, so any eleven digits starting with 09 pass.
 */
fun isValidIranMobile(mobile: String): Boolean {
    // Exactly eleven ASCII digits starting with 09, e.g. "09123456789". A +98 prefix, spaces or
    // Persian digits are rejected.
    return mobile.matches(Regex("^09\\d{9}$"))
}
