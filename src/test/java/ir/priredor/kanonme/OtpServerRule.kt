/*
 * Provides shared test support. OtpServerRule runs the OTP test server around each test and
 * records every code it would text, keyed by mobile. The helpers fill a login form and wait for
 * the next activity to start. The rule must run before any activity is launched, so the rule order
 * in the tests keeps it first.
 */
package ir.priredor.kanonme

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.nio.file.Path
import stubs.OtpServer
import java.util.concurrent.ConcurrentHashMap
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the OTP server stand-in (stubs/) on a free loopback port and points the app at it. */
class OtpServerRule : ExternalResource() {
    /** The last code "sent by SMS" to each mobile. */
    val sms = ConcurrentHashMap<String, String>()
    private val server = OtpServer(Path.of("stubs/members.csv")) { mobile, code -> sms[mobile] = code }

    override fun before() {
        // Port 0 lets the system pick a free port. The returned address becomes the property that
        // serverUrl reads.
        System.setProperty("kanonme.server", server.start(0))
    }

    override fun after() {
        server.stop()
        // Clearing the property means later code uses the real URLs again.
        System.clearProperty("kanonme.server")
    }
}

const val MEMBER_CODE = "0012345679"
const val MEMBER_MOBILE = "09121234567"

/** Waits for the activity to start another one and returns that intent. */
fun ComposeTestRule.nextStartedActivity(activity: Activity): Intent {
    var intent: Intent? = null
    // waitUntil throws after 5 s if no intent has appeared, so the !! below can only run on a
    // non-null intent.
    waitUntil(5_000) {
        waitForIdle() // runs what the request's thread handed to the main looper
        // Reading nextStartedActivity removes that intent from the shadow's queue, so a second
        // call returns the next one.
        intent = shadowOf(activity).nextStartedActivity
        intent != null
    }
    return intent!!
}

/** Fills a login form's two fields and presses its send button. */
fun ComposeTestRule.submitLogin(nationalCode: String, mobile: String, button: String) {
    // Fields are found by their label text. Text replacement overwrites any earlier content, so
    // the helper can be called twice in one test.
    onNode(hasSetTextAction() and hasText("کد ملی")).performTextReplacement(nationalCode)
    onNode(hasSetTextAction() and hasText("شماره موبایل")).performTextReplacement(mobile)
    onNodeWithText(button).performClick()
}
