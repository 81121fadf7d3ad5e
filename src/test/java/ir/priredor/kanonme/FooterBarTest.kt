/*
 * Checks the footer's three items in isolation. The test builds FooterBarColumnContent from two
 * recording actions, true and a dialog flag, and then renders it inside a Column. It expects
 * profile and support to record their names in click order. Exit should record nothing and instead
 * set the dialog flag.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FooterBarTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun itemsCallTheirActions() {
        val clicks = mutableListOf<String>()
        val showDialog = mutableStateOf(false)
        val footer = FooterBarColumnContent({ clicks += "profile" }, true, { clicks += "support" }, showDialog)
        // setContent replaces the activity's own screen, so it must run on the UI thread.
        rule.runOnUiThread { rule.activity.setContent { Column { with(footer) { invoke() } } } }
        rule.onNodeWithText("پروفایل").performClick()
        rule.onNodeWithText("پشتیبانی").performClick()
        rule.onNodeWithText("خروج").performClick()
        assertEquals(listOf("profile", "support"), clicks)
        assertTrue(showDialog.value)
    }
}
