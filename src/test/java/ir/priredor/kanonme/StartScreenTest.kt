/*
 * Drives MainActivity's login card against the test OTP server. The tests cover three cases. A
 * member's pair opens VerifyLoginActivity with both values as extras. Badly formed input shows
 * both field errors at once. A well-formed but unknown pair shows the server's refusal under the
 * field it concerns.
 */
package ir.priredor.kanonme

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartScreenTest {
    @get:Rule(order = 0)
    val server = OtpServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    private fun submit(nationalCode: String, mobile: String) =
        rule.submitLogin(nationalCode, mobile, "ارسال کد اعتبار سنجی")

    @Test
    fun memberGetsCodeAndVerifyScreen() {
        rule.onNodeWithText("ورود به سامانه کانون من").assertExists()
        submit(MEMBER_CODE, MEMBER_MOBILE)
        val started = rule.nextStartedActivity(rule.activity)
        assertEquals(VerifyLoginActivity::class.java.name, started.component?.className)
        assertEquals(MEMBER_CODE, started.getStringExtra("nationalCode"))
        assertEquals(MEMBER_MOBILE, started.getStringExtra("mobile"))
    }

    @Test
    fun invalidFieldsShowBothErrors() {
        // "1234567890" gives remainder 1, so its check digit 0 fails, and "0912" is too short.
        // Both errors are asserted without waiting, so they appear before any request.
        submit("1234567890", "0912")
        rule.onNodeWithText("کد ملی معتبر نیست").assertExists()
        rule.onNodeWithText("شماره موبایل معتبر نیست").assertExists()
    }

    @Test
    fun serverRefusalsShowUnderTheirField() {
        // "0123456789" passes the check digit (sum 156, remainder 2, 11 − 2 = 9), so only the
        // server can reject it. The test therefore waits for the reply.
        submit("0123456789", MEMBER_MOBILE)
        rule.waitUntilAtLeastOneExists(hasText("کد ملی وارد شده عضو کانون نیست"), 5_000)
        submit(MEMBER_CODE, "09120000000")
        rule.waitUntilAtLeastOneExists(hasText("این شماره موبایل برای کد ملی ثبت نشده است"), 5_000)
    }
}
