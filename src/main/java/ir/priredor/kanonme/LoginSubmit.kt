/*
 * Sends the national code and mobile number as a form POST and turns the JSON reply into
 * navigation or field errors. The network part runs on the IO dispatcher and always yields a JSON
 * string, because any exception there becomes an error object. The rest runs back on the caller's
 * context: it clears the loading flag and branches on the status field. The caller owns the
 * MutableStates and FocusRequesters, so error text and focus changes show up in its UI.
 */
package ir.priredor.kanonme

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun loginSubmit(
    isLoading: MutableState<Boolean>,
    context: Context,
    nationalCode: MutableState<String>,
    mobile: MutableState<String>,
    nationalError: MutableState<String>,
    nationalFocusRequester: FocusRequester,
    mobileError: MutableState<String>,
    mobileFocusRequester: FocusRequester
) {

    // withContext suspends until the block returns, so response holds either the trimmed body or
    // the error JSON built in the catch.
    val response = withContext(Dispatchers.IO) {
        try {
            val url = URL(serverUrl("https://www.service.example/me/send_otp.php"))
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true

            // The values sent to the server pass through convertToEnglishNumbers, but the raw
            // state values are what go to the next screen.
            val englishNational = convertToEnglishNumbers(nationalCode.value)
            val englishMobile = convertToEnglishNumbers(mobile.value)

            val postData = "nationalCode=${
                URLEncoder.encode(
                    englishNational,
                    "UTF-8"
                )
            }" +
                    "&mobile=${URLEncoder.encode(englishMobile, "UTF-8")}"

            OutputStreamWriter(conn.outputStream).apply { write(postData); flush(); close() }
            // HttpURLConnection throws when the input stream is read on an error status, so a
            // non-2xx reply lands in the catch instead of being parsed.
            conn.inputStream.bufferedReader().use { it.readText().trim() }
        } catch (e: Exception) {
            // Build the error reply as JSON so quotes in the message stay escaped
            JSONObject().put("status", "error").put("message", e.message.toString()).toString()
        }
    }

    // The flag is cleared before parsing, so the button leaves its spinner state on every outcome,
    // including parse failures.
    isLoading.value = false

    try {
        val json = JSONObject(response)
        // A missing status falls back to "error" and takes the else branch. A missing message gets
        // the default connection-error text.
        val status = json.optString("status", "error")
        val message = json.optString("message", "خطا در ارتباط با سرور")

        // Lowercasing lets replies such as "OK" match as well.
        when (status.lowercase()) {
            "ok" -> {
                val intent = Intent(context, VerifyLoginActivity::class.java)
                intent.putExtra("nationalCode", nationalCode.value)
                intent.putExtra("mobile", mobile.value)
                context.startActivity(intent)
            }
            "member_not_found" -> {
                nationalError.value = message
                nationalFocusRequester.requestFocus()
            }
            "mobile_not_found" -> {
                mobileError.value = message
                mobileFocusRequester.requestFocus()
            }
            else -> nationalError.value = message
        }

    } catch (e: Exception) {
        // Reached when the body is not valid JSON, such as an HTML page, or when starting the
        // activity throws.
        nationalError.value = "خطا در پردازش پاسخ سرور: ${e.message}"
    }
}
