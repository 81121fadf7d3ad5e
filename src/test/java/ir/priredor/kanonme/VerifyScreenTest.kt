/*
 * Tests VerifyLoginActivity for one member with the test OTP server. open launches the screen with
 * the member's extras and keeps its scenario, so a test can close it and launch it again. enter
 * and fail type codes and wait for the numbered failure message. passMinutes moves the main
 * looper's clock. Together they cover a good code logging in, wrong codes being counted and
 * locking the form for five minutes, the count surviving a restart, an expired code being resent,
 * and the edit and exit actions.
 */
package ir.priredor.kanonme

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class VerifyScreenTest {
    @get:Rule(order = 0)
    val server = OtpServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Matching a substring lets the lock message carry extra text around this phrase.
     */
    private val lockMessage = hasText("فرم به مدت 5 دقیقه غیرفعال است", substring = true)

    private lateinit var scenario: ActivityScenario<VerifyLoginActivity>

    private fun open(): VerifyLoginActivity {
        val intent = Intent(app, VerifyLoginActivity::class.java)
            .putExtra("nationalCode", MEMBER_CODE).putExtra("mobile", MEMBER_MOBILE)
        var activity: VerifyLoginActivity? = null
        // onActivity runs synchronously on launch, so activity is set before the !! reads it.
        scenario = ActivityScenario.launch<VerifyLoginActivity>(intent).onActivity { activity = it }
        return activity!!
    }

    private fun enter(code: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(code)
        rule.onNodeWithText("تأیید کد").performClick()
    }

    private fun fail(attempts: IntRange) {
        for (attempt in attempts) {
            enter("00000")
            // The message shows the running count out of 5, so each call checks that attempts are
            // counted one by one.
            rule.waitUntilAtLeastOneExists(hasText("کد وارد شده نادرست است ($attempt/5)"), 5_000)
        }
    }

    /** Runs the main looper's clock on, in steps: one long jump leaves Compose never idle. */
    private fun passMinutes(minutes: Int) {
        // Each minute is two 30-second steps, with Compose settled after each step. For example,
        // passMinutes(4) makes eight steps.
        repeat(minutes * 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            rule.waitForIdle()
        }
    }

    @Test
    fun rightCodeLogsIn() {
        // server.sms must hold a code for the member before enter reads it, because getValue
        // throws when the key is missing.
        sendOtpAgain(MEMBER_CODE, MEMBER_MOBILE)
        val activity = open()
        enter(server.sms.getValue(MEMBER_MOBILE))
        val started = rule.nextStartedActivity(activity)
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // The intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertTrue(activity.isFinishing)
        assertEquals("با موفقیت وارد شدید . به کانون من خوش آمدید", ShadowToast.getTextOfLatestToast())
        val user = app.getSharedPreferences("user_data", 0)
        assertEquals(MEMBER_CODE, user.getString("nationalCode", null))
        assertEquals(MEMBER_MOBILE, user.getString("mobile", null))
    }

    @Test
    fun shortCodeIsRefusedAndWrongCodeCounted() {
        open()
        enter("123")
        rule.onNodeWithText("کد تأیید را کامل وارد کنید").assertExists()
        enter("00000")
        rule.waitUntilAtLeastOneExists(hasText("کد وارد شده نادرست است (1/5)"), 5_000)
    }

    @Test
    fun fifthFailureLocksForFiveMinutes() {
        open()
        fail(1..5)
        rule.onNode(lockMessage).assertExists()
        passMinutes(4)
        rule.onNode(hasSetTextAction()).assertDoesNotExist() // the field is disabled
        rule.onNodeWithText("ارسال مجدد کد").assertIsNotEnabled()
        passMinutes(1)
        rule.onNode(lockMessage).assertDoesNotExist()
        rule.onNode(hasSetTextAction()).assertExists()
        rule.onNodeWithText("ارسال مجدد کد").assertIsEnabled()
        // The default of −1 makes a missing key fail, so the count must be stored and reset to 0
        // after the lock ends.
        assertEquals(0, app.getSharedPreferences("otp_attempts", 0).getInt("attempt_count", -1))
    }

    @Test
    fun reopenedScreenKeepsCountAndLock() {
        open()
        fail(1..4)
        // Closing destroys the activity. The count carries over to the next open, so it is stored
        // outside the activity.
        scenario.close()
        open()
        fail(5..5)
        scenario.close()
        open()
        rule.onNode(lockMessage).assertExists()
        rule.onNode(hasSetTextAction()).assertDoesNotExist()
    }

    @Test
    fun expiredCodeIsSentAgain() {
        open()
        // Two minutes are enough for the code to show as expired, which enables the resend label.
        passMinutes(2)
        rule.onNodeWithText("کد منقضی شده است").assertExists()
        rule.onNodeWithText("ارسال مجدد کد").performClick()
        rule.waitUntilAtLeastOneExists(hasText("زمان باقی‌مانده", substring = true), 5_000)
        assertEquals("کد جدید ارسال شد", ShadowToast.getTextOfLatestToast())
        assertTrue(server.sms.containsKey(MEMBER_MOBILE))
    }

    @Test
    fun editDetailsAndExit() {
        val activity = open()
        rule.onNodeWithText("ویرایش اطلاعات").performClick()
        val started = rule.nextStartedActivity(activity)
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        // Here CLEAR_TOP is the only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        rule.onNodeWithText("خروج").performClick()
        assertTrue(activity.isFinishing)
    }
}
