/*
 * Drives LoginActivity under Robolectric against the test OTP server. The tests check that a
 * member's login opens VerifyLoginActivity with the national code, and that the guest option
 * starts MainActivity and finishes the login screen.
 */
package ir.priredor.kanonme

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class LoginScreenTest {
    @get:Rule(order = 0)
    val server = OtpServerRule()

    /**
     * Order 1 makes the activity launch after OtpServerRule has set the server property. Running
     * effects on Dispatchers.Main lets waitForIdle drain them.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LoginActivity>(effectContext = Dispatchers.Main)

    @Test
    fun loginButtonSendsCodeAndOpensVerify() {
        rule.submitLogin(MEMBER_CODE, MEMBER_MOBILE, "ورود")
        val started = rule.nextStartedActivity(rule.activity)
        assertEquals(VerifyLoginActivity::class.java.name, started.component?.className)
        assertEquals(MEMBER_CODE, started.getStringExtra("nationalCode"))
    }

    @Test
    fun guestOpensStartScreenAndFinishes() {
        rule.onNodeWithText("کاربر مهمان").performClick()
        // No waiting is needed here, because the guest click starts the activity synchronously.
        assertEquals(MainActivity::class.java.name, shadowOf(rule.activity).nextStartedActivity.component?.className)
        assertTrue(rule.activity.isFinishing)
    }
}
