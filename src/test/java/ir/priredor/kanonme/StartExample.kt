/*
 * Serves as a runnable demo. It prints the start screen's semantics tree, then submits the first
 * member listed in stubs/members.csv. Finally it prints which activity opened and with which
 * extras. It uses no OtpServerRule, so the server must be named on the command line.
 */
package ir.priredor.kanonme

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * README's start example, not part of the tests: Robolectric (the app's host) launches MainActivity,
 * the example prints what the screen shows, asks for a code for the first member of
 * stubs/members.csv and prints the screen that opens. -Dkanonme.server points it at the stand-in.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartExample {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    @Test
    fun start() {
        println(rule.onRoot().printToString())
        // The first non-comment line is split on commas, and its first two fields become the
        // national code and the mobile. Destructuring throws if the line has fewer than two
        // fields.
        val (nationalCode, mobile) = File("stubs/members.csv").readLines().first { !it.startsWith("#") }.split(",")
        // MainActivity's form sends with this label, not the "ورود" label of LoginScreen.
        rule.submitLogin(nationalCode, mobile, "ارسال کد اعتبار سنجی")
        val next = rule.nextStartedActivity(rule.activity)
        println("Opened ${next.component?.shortClassName} for ${next.extras}")
    }
}
