/*
 * Starts the login flow by setting LoginScreen as this activity's whole content.
 */
package ir.priredor.kanonme

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LoginScreen opens the next screen itself, so both callbacks stay empty.
        setContent {
            LoginScreen(onLoginSuccess = { _, _ -> }, onGuestLogin = { })
        }
    }
}
