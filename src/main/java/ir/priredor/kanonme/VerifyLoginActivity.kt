/*
 * Runs the screen where a user enters the five-digit code sent to their mobile, with a code
 * countdown, a resend path and a five-minute lockout after five failed tries. onCreate passes the
 * two extras into VerifyScreen, which keeps all screen state in Compose state and starts the code
 * timer, plus the lock countdown if a lock is stored, on first composition. The submit button
 * calls verifyCodeFromServer or sendOtpAgain on a background thread, then branches on the JSON
 * "status" back on the UI thread. The attempt count and lock start are shared with later visits
 * through the "otp_attempts" preferences, and a success writes the user's identity to "user_data".
 */
package ir.priredor.kanonme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.priredor.kanonme.ui.theme.darkBlue
import ir.priredor.kanonme.ui.theme.iransans
import ir.priredor.kanonme.ui.theme.iransansBold
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject

/**
 * Opened by loginSubmit with the extras "nationalCode" and "mobile" the code was sent for.
 */
class VerifyLoginActivity : ComponentActivity() {
    /**
     * Missing extras become empty strings, so VerifyScreen always gets two non-null values and
     * does no checks of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nationalCode = intent.getStringExtra("nationalCode").orEmpty()
        val mobile = intent.getStringExtra("mobile").orEmpty()
        setContent { VerifyScreen(nationalCode, mobile) }
    }
}

/**
 * Renders the screen with fixed sample values for the design preview; no request is made unless
 * the button is clicked.
 */
@Preview(showBackground = true)
@Composable
fun VerifyScreenPreview() {
    VerifyScreen("1234567890", "09123456789")
}

/**
 * Screen state is held with remember, not rememberSaveable, so it resets when the activity is
 * recreated; only the attempt count and lock start come back, read from preferences.
 */
@Composable
fun VerifyScreen(nationalCode: String, mobile: String) {
    val context = LocalContext.current

    // Forces right-to-left layout inside, whatever the device locale, so the Row below places its
    // first child, the edit link, on the right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        var code by remember { mutableStateOf("") }
        var errorMessage by remember { mutableStateOf("") }
        var isLoading by remember { mutableStateOf(false) }
        var isExpired by remember { mutableStateOf(false) }
        var timeText by remember { mutableStateOf("05:00") }
        var canResend by remember { mutableStateOf(false) }

        // Five attempts, and a lock of 5 * 60 * 1000 = 300000 ms, which is five minutes.
        val maxAttempts = 5
        val lockTimeMillis = 5 * 60 * 1000L
        // Attempt count and lock start live in this separate file from user_data.
        val sharedPref = context.getSharedPreferences("otp_attempts", Context.MODE_PRIVATE)
        // Both are read from preferences once, when the state is created; every later change is
        // written back by an explicit edit.
        var attempts by remember { mutableStateOf(sharedPref.getInt("attempt_count", 0)) }
        var lockTime by remember { mutableStateOf(sharedPref.getLong("lock_start_time", 0L)) }
        // Set again before each start of the lock countdown: the time left of a stored lock, or
        // the full five minutes on the fifth failure.
        var remainingTime by remember {
            mutableStateOf(lockTimeMillis - (System.currentTimeMillis() - lockTime))
        }
        // Starts false even when a lock is stored; the LaunchedEffect turns it on.
        var isLocked by remember { mutableStateOf(false) }

        // Remembered, so the same timer instance is cancelled and restarted on resend; it runs 2 *
        // 60 * 1000 = 120000 ms and ticks every second.
        val timer = remember {
            object : CountDownTimer(2 * 60 * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 95000 ms gives minutes 1 and seconds 35, shown as "01:35".
                    val minutes = millisUntilFinished / 1000 / 60
                    val seconds = (millisUntilFinished / 1000) % 60
                    timeText = String.format("%02d:%02d", minutes, seconds)
                }

                /**
                 * Setting both flags makes the button turn green and sends the next submit to
                 * sendOtpAgain instead of checking the code.
                 */
                override fun onFinish() {
                    isExpired = true
                    canResend = true
                }
            }
        }

        // Each start makes a new countdown as long as remainingTime holds at that moment.
        val lockCountDown = object {
            // Each tick writes the time left into remainingTime, which recomposes the lock message
            // below.
            fun start() = object : CountDownTimer(remainingTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingTime = millisUntilFinished
                }

                // Clears the count and lock in both state and preferences, which enables the field
                // and the button again.
                override fun onFinish() {
                    attempts = 0
                    isLocked = false
                    sharedPref.edit()
                        .putInt("attempt_count", 0)
                        .putLong("lock_start_time", 0L)
                        .apply()
                }
            }.start()
        }

        LaunchedEffect(Unit) {
            // Runs once when the screen enters composition. With no lock stored (lockTime 0) the
            // attempt counter carries over from earlier visits; a stored lock that has run out
            // resets it.
            if (lockTime != 0L && System.currentTimeMillis() - lockTime >= lockTimeMillis) {
                attempts = 0
                lockTime = 0L
                sharedPref.edit()
                    .putInt("attempt_count", 0)
                    .putLong("lock_start_time", 0L)
                    .apply()
            } else if (lockTime != 0L) {
                // A lock started 120000 ms ago leaves 300000 - 120000 = 180000 ms, shown as
                // "03:00" and counted down from there.
                remainingTime = lockTimeMillis - (System.currentTimeMillis() - lockTime)
                isLocked = true
                lockCountDown.start()
            }
            // The code timer starts in every case, also while the form is locked.
            timer.start()
        }
        DisposableEffect(Unit) {
            // Stops the code timer when the screen leaves composition, so its callbacks no longer
            // write state.
            onDispose { timer.cancel() }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("کد تأیید را وارد کنید", fontSize = 18.sp, fontFamily = iransansBold)
            Spacer(modifier = Modifier.height(24.dp))

            val rtlTextStyle = LocalTextStyle.current.copy(
                fontSize = 20.sp,
                fontFamily = iransansBold,
                textAlign = TextAlign.Center
            )

            OutlinedTextField(
                value = code,
                onValueChange = { if (it.length <= 5 && it.all(Char::isDigit)) code = it },
                textStyle = rtlTextStyle,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth().height(56.dp),
                singleLine = true,
                enabled = !isLocked && attempts < maxAttempts
            )

            Spacer(modifier = Modifier.height(16.dp))

            val timerColor by animateColorAsState(
                targetValue = if (!isExpired) Color.Gray else Color.Red,
                animationSpec = tween(durationMillis = 400)
            )
            val timerText =
                if (!isExpired) "زمان باقی‌مانده: $timeText" else "کد منقضی شده است"

            Text(timerText, color = timerColor, fontFamily = iransans)

            // The lock message is shown only while isLocked; remainingTime drives its minutes and
            // seconds.
            if (isLocked) {
                // For example, 125000 ms shows "02:05".
                val minutes = (remainingTime / 1000) / 60
                val seconds = (remainingTime / 1000) % 60

                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "به دلیل تلاش ناموفق بیشتر از 5 بار، فرم به مدت 5 دقیقه غیرفعال است. لطفاً پس از ${
                        String.format(
                            "%02d:%02d",
                            minutes,
                            seconds
                        )
                    } مجدداً تلاش کنید.",
                    color = Color.Red,
                    fontSize = 12.sp,
                    fontFamily = iransans,
                    textAlign = TextAlign.Center
                )
            }

            // Shown only when non-empty; each request clears it before it starts.
            if (errorMessage.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                val errorColor by animateColorAsState(
                    targetValue = Color.Red,
                    animationSpec = tween(durationMillis = 400)
                )
                Text(errorMessage, color = errorColor, fontSize = 12.sp, fontFamily = iransans)
            }

            Spacer(modifier = Modifier.height(24.dp))

            val buttonColor by animateColorAsState(
                targetValue = if (isExpired && canResend) Color(0xFF00AA00) else darkBlue,
                animationSpec = tween(durationMillis = 400)
            )

            // The button grows from 48 dp to 56 dp while a request is in flight.
            val buttonHeight by animateDpAsState(
                targetValue = if (isLoading) 56.dp else 48.dp,
                animationSpec = tween(durationMillis = 400)
            )

            // The lambda is rebuilt only when these keys change, but it still reads current
            // values, because the delegated vars read the remembered state objects.
            val handleSubmit = remember(nationalCode, mobile, context, sharedPref) {
                submit@{
                    // Taps are ignored while a request is running or the form is locked.
                    if (!isLoading && !isLocked) {
                        if (attempts >= maxAttempts) {
                            errorMessage = "تعداد تلاش‌ها به پایان رسیده است"
                            return@submit
                        }
                        // Length is checked only before expiry; after expiry the typed code is
                        // ignored and the resend path is taken.
                        if (!isExpired && code.length != 5) {
                            errorMessage = "کد تأیید را کامل وارد کنید"
                        } else {
                            // Set before the thread starts, so a second tap before the reply is
                            // dropped by the guard above.
                            isLoading = true
                            errorMessage = ""
                            // The request blocks, and Android does not allow network calls on the
                            // main thread, so it runs on a plain thread and the result comes back
                            // through runOnUiThread.
                            Thread {
                                val response = if (isExpired && canResend)
                                    sendOtpAgain(nationalCode, mobile)
                                else
                                    verifyCodeFromServer(code, nationalCode, mobile)

                                (context as Activity).runOnUiThread {
                                    isLoading = false
                                    // A reply that is not JSON, such as an empty body, becomes
                                    // status "error" and so falls into the failed-attempt branch.
                                    val json = try {
                                        JSONObject(response)
                                    } catch (e: Exception) {
                                        JSONObject().put("status", "error")
                                    }

                                    // Status is matched case-insensitively; a missing status gives
                                    // "" from optString and also goes to the else branch.
                                    when (json.optString("status").lowercase(Locale.ROOT)) {
                                        "ok" -> {
                                            val userPrefs =
                                                context.getSharedPreferences(
                                                    "user_data",
                                                    Context.MODE_PRIVATE
                                                )
                                            // Stores the verified national code and mobile under
                                            // "user_data".
                                            userPrefs.edit().apply {
                                                putString("nationalCode", nationalCode)
                                                putString("mobile", mobile)
                                                apply()
                                            }
                                            // Clears the counter and the lock start, so the next
                                            // visit begins with no attempts counted.
                                            sharedPref.edit().putInt("attempt_count", 0).apply()
                                            sharedPref.edit().putLong("lock_start_time", 0L).apply()
                                            Toast.makeText(
                                                context,
                                                "با موفقیت وارد شدید . به کانون من خوش آمدید",
                                                Toast.LENGTH_SHORT
                                            ).show()

                                            val intent = Intent(
                                                context,
                                                MainActivity::class.java
                                            ) // یا صفحه مورد نظر
                                            // NEW_TASK with CLEAR_TOP, followed by finish, removes
                                            // this screen from the back stack after MainActivity
                                            // opens.
                                            intent.flags =
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                            context.startActivity(intent)
                                            (context as? Activity)?.finish()
                                        }

                                        "sent" -> {
                                            Toast.makeText(
                                                context,
                                                "کد جدید ارسال شد",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            // Leaves expiry mode and restarts the code countdown;
                                            // cancel comes first so the reused timer starts again
                                            // from its full length.
                                            isExpired = false
                                            canResend = false
                                            timer.cancel()
                                            // Resets the label so it has a value before the first
                                            // new tick arrives.
                                            timeText = "05:00"
                                            timer.start()
                                        }

                                        "expired" -> {
                                            // Switches the button to resend mode without counting
                                            // an attempt, even if the local timer is still
                                            // running.
                                            errorMessage =
                                                "کد منقضی شده است. لطفاً مجدداً دریافت کنید."
                                            isExpired = true
                                            canResend = true
                                        }

                                        else -> {
                                            // Any other status, including the "error" that network
                                            // or parse failures produce, counts as a failed
                                            // attempt and is saved at once.
                                            attempts++
                                            sharedPref.edit().putInt("attempt_count", attempts)
                                                .apply()
                                            // On the fifth failure attempts becomes 5, so 5 >= 5
                                            // locks the form.
                                            if (attempts >= maxAttempts) {
                                                // Saved as a wall-clock time so a later visit can
                                                // work out the time left in LaunchedEffect.
                                                lockTime = System.currentTimeMillis()
                                                sharedPref.edit().putLong("lock_start_time", lockTime)
                                                    .apply()
                                                isLocked = true
                                                // Must be set before start, because start builds its
                                                // countdown from remainingTime, here the full 300000
                                                // ms.
                                                remainingTime = lockTimeMillis
                                                lockCountDown.start()
                                            }
                                            // For example, the third failure shows "(3/5)".
                                            errorMessage =
                                                "کد وارد شده نادرست است ($attempts/$maxAttempts)"
                                        }
                                    }
                                }
                            }.start()
                        }
                    }
                }
            }

            Button(
                onClick = handleSubmit,
                enabled = !isLocked && attempts < maxAttempts,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(buttonHeight)
                    .animateContentSize(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = buttonColor
                )
            ) {
                ButtonContent(
                    isLoading = isLoading,
                    isExpired = isExpired,
                    canResend = canResend
                )
            }

            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With CLEAR_TOP, if LoginActivity is already in this task, the activities above
                // it, this one included, are cleared; otherwise a new LoginActivity is started on
                // top.
                val handleEditClick = remember(context) {
                    {
                        val intent = Intent(context, LoginActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        context.startActivity(intent)
                    }
                }

                Text(
                    "ویرایش اطلاعات",
                    modifier = Modifier
                        .clickable(onClick = handleEditClick)
                        .padding(horizontal = 16.dp),
                    color = darkBlue,
                    fontFamily = iransansBold
                )

                // A thin vertical divider between the two links.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(20.dp)
                        .background(Color.LightGray)
                )

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity; nothing happens if the context is not an Activity.
                val handleExitClick: () -> Unit = remember(context) {
                    {
                        (context as? Activity)?.finishAffinity()
                    }
                }

                Text(
                    "خروج",
                    modifier = Modifier
                        .clickable(onClick = handleExitClick)
                        .padding(horizontal = 16.dp),
                    color = Color.Red,
                    fontFamily = iransansBold
                )
            }
        }
    }
}

/**
 * Posts the code, national code and mobile as form fields and returns the trimmed response body.
 * Any exception gives {"status":"error"}, including an HTTP error status, because reading
 * inputStream throws for such responses. It blocks, so callers run it off the main thread.
 */
fun verifyCodeFromServer(code: String, nationalCode: String, mobile: String): String {
    return try {
        val url = URL(serverUrl("https://api.otp-service.example/me/verify_otp.php"))
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Each value is URL-encoded as UTF-8, so characters such as & or = in the input cannot
        // split the form fields.
        val postData = "code=${URLEncoder.encode(code, "UTF-8")}" +
            "&nationalCode=${URLEncoder.encode(nationalCode, "UTF-8")}" +
            "&mobile=${URLEncoder.encode(mobile, "UTF-8")}"
        // Closing the writer closes the request body stream before the response is read.
        BufferedWriter(OutputStreamWriter(conn.outputStream, "UTF-8")).apply {
            write(postData)
            flush()
            close()
        }
        // use closes the reader once the whole body has been read.
        conn.inputStream.bufferedReader().use { it.readText().trim() }
    } catch (e: Exception) {
        """{"status":"error"}"""
    }
}

/**
 * Same request pattern as verifyCodeFromServer, without a code and with resend=1. On failure it
 * returns the same error JSON, which the caller counts as a failed attempt.
 */
fun sendOtpAgain(nationalCode: String, mobile: String): String {
    return try {
        val url = URL(serverUrl("https://api.otp-service.example/me/send_otp.php"))
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Only the two identity fields are encoded; resend=1 is a fixed literal.
        val postData = "nationalCode=${URLEncoder.encode(nationalCode, "UTF-8")}" +
            "&mobile=${URLEncoder.encode(mobile, "UTF-8")}&resend=1"
        BufferedWriter(OutputStreamWriter(conn.outputStream, "UTF-8")).apply {
            write(postData)
            flush()
            close()
        }
        conn.inputStream.bufferedReader().use { it.readText().trim() }
    } catch (e: Exception) {
        """{"status":"error"}"""
    }
}
