package ir.priredor.kanonme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Exit only sets showDialog to true; the caller owns that state and decides what the dialog shows
 * and when it closes.
 */
class FooterBarColumnContent(
    private val onProfileClick: () -> Unit,      // Lambda to handle profile item click
    private val isLoggedIn: Boolean,             // Whether the user is logged in
    private val onSupportClick: () -> Unit,      // Lambda to handle support item click
    private val showDialog: MutableState<Boolean> // To track dialog visibility for exit item
) {
    /**
     * This is an operator extension on ColumnScope, so it can only be called where both this
     * object and a ColumnScope receiver are in scope. The row is always 80 dp tall, and
     * SpaceAround gives the three items equal space.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Main row containing bottom navigation items
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Profile item
            BottomBarItem(
                iconRes = R.drawable.profile,
                label = "پروفایل",
                onClick = onProfileClick,
                isLoggedIn = isLoggedIn
            )

            // Support item
            BottomBarItem(
                iconRes = R.drawable.support,
                label = "پشتیبانی",
                onClick = onSupportClick,
                isLoggedIn = isLoggedIn
            )

            // Exit item
            BottomBarItem(
                iconRes = R.drawable.exit,
                label = "خروج",
                onClick = remember { { showDialog.value = true } }, // Show dialog when exit is clicked
                unSelectedTextColor = Color.Red,
                selectedTextColor = Color.Red
            )
        }
    }
}
