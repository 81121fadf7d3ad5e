/*
 * Sets up the activity's screen as an edge-to-edge Compose layout on a light blue background,
 * showing a logo, a white-tinted slogan image and the UserInput form at the bottom. The Column
 * pads itself by the system bar and keyboard insets, so its content stays clear of both.
 */
package ir.priredor.kanonme

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.priredor.kanonme.ui.theme.lightBlue

class MainActivity : ComponentActivity() {
    /**
     * imeNestedScroll is marked with ExperimentalLayoutApi, so the opt-in is needed for it to
     * compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw behind the system bars, which is why the Column below
        // pads itself by the system bar insets.
        enableEdgeToEdge()
        setContent {
            // imePadding adds the keyboard's height as bottom padding, so the form moves above the
            // keyboard when it opens. imeNestedScroll ties nested scrolling to the keyboard inset.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(lightBlue)
                    .padding(
                        WindowInsets.systemBars
                            .asPaddingValues()
                    )
                    .imePadding()
                    .imeNestedScroll(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .fillMaxWidth(),
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                )

                // align(Start) with a 30 dp start padding moves the slogan away from the centre
                // line the other children use. The tint draws it in white over the light blue
                // background.
                Image(
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(top = 20.dp, start = 30.dp)
                        .fillMaxWidth()
                        .height(120.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                    painter = painterResource(id = R.drawable.slogan),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                )

                // The weighted spacer takes all leftover height, pushing UserInput to the bottom
                // of the screen, or to just above the keyboard while imePadding applies.
                Spacer(modifier = Modifier.weight(1F))

                // UserInput supplies the form itself.
                UserInput()
            }
        }
    }
}
