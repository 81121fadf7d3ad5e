/*
 * Draws a dismissible notice card: a close icon over the top-end corner, then a bold title, a body
 * cut to two lines and a "show more" button. The card keeps no state of its own. It only writes to
 * two boolean holders supplied by the caller: the close icon sets isVisible to false and the
 * button sets showFull to true. Nothing in this file reads either flag, so hiding the card or
 * showing the whole text depends on whoever owns those states.
 */
package ir.priredor.kanonme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.priredor.kanonme.ui.theme.iransans
import ir.priredor.kanonme.ui.theme.iransansBold

/**
 * Both fields are held by reference, so a write here reaches every reader of the same MutableState
 * and triggers their recomposition.
 */
private class ImportantNoticeCardContent(
    private val isVisible: MutableState<Boolean>,
    private val showFull: MutableState<Boolean>,
) {
    /**
     * Because invoke is an operator extension on ColumnScope, it can only be called with a Column
     * receiver, for example with(card) { invoke() } inside a Column's content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Box stacks its children, so the close icon is drawn over the top-end of the text column
        // instead of taking a row of its own. Start, End, TopEnd and the padding all follow layout
        // direction, so in a right-to-left layout the icon lands at the top-left.
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)) {

            // دکمه بستن کارت
            Icon(
                painter = painterResource(id = android.R.drawable.ic_menu_close_clear_cancel),
                contentDescription = "بستن",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp)
                    .clickable { isVisible.value = false }
            )

            // عنوان، متن و دکمه
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp)
            ) {

                // The title has a fixed color and size and uses the bold family from the theme,
                // unlike the regular family used for the body.
                Text(
                    text = "اطلاعیه مهم",
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontFamily = iransansBold
                )

                // The body text below is limited to two lines and the rest is replaced by an
                // ellipsis. This composable never lifts that limit, even after showFull becomes
                // true.
                Spacer(modifier = Modifier.height(8.dp))

                // متن اطلاعیه با محدودیت ارتفاع
                Text(
                    text = "به اطلاع کلیه اعضای محترم کانون کارگران بازنشسته تأمین اجتماعی شهرستان اراک می‌رساند، با توجه به تغییرات گسترده اعمال‌شده در فرآیندهای اداری و اجرایی کانون، به‌منظور بهبود کیفیت ارائه خدمات و افزایش رضایت‌مندی اعضا، از ابتدای ماه آینده کلیه خدمات صرفاً بر اساس زمان‌بندی جدید انجام خواهد شد.\n" +
                            "\n" +
                            "بدین‌وسیله اعلام می‌گردد مراجعه حضوری به دفاتر کانون تنها در روزها و ساعات تعیین‌شده امکان‌پذیر بوده و خارج از بازه‌های اعلام‌شده، از پذیرش مراجعین معذور خواهیم بود. همچنین کلیه درخواست‌های غیرحضوری می‌بایست از طریق سامانه الکترونیکی کانون ثبت و پیگیری شوند.\n" +
                            "\n" +
                            "لازم به ذکر است ارائه برخی خدمات منوط به ثبت‌نام قبلی در سامانه بوده و در صورت عدم ثبت‌نام، امکان ارائه خدمت در همان روز وجود نخواهد داشت. خواهشمند است پیش از مراجعه، از کامل بودن مدارک و ثبت صحیح درخواست خود اطمینان حاصل فرمایید.\n" +
                            "\n" +
                            "با توجه به محدودیت‌های موجود و حجم بالای مراجعات، اولویت ارائه خدمات با افرادی خواهد بود که طبق نوبت‌دهی تعیین‌شده اقدام نموده‌اند. بدیهی است هرگونه تأخیر یا نقص در اطلاعات ثبت‌شده می‌تواند موجب تعویق در ارائه خدمات گردد.\n" +
                            "\n" +
                            "از کلیه اعضای محترم تقاضا می‌شود جهت جلوگیری از بروز هرگونه مشکل احتمالی، اطلاعیه‌های بعدی را از طریق همین سامانه، کانال‌های رسمی اطلاع‌رسانی و تابلو اعلانات کانون به‌صورت مستمر دنبال فرمایند.\n" +
                            "\n" +
                            "این اطلاعیه تا اطلاع ثانوی معتبر بوده و هرگونه تغییر احتمالی در زمان‌بندی یا فرآیندها متعاقباً از طریق مراجع رسمی کانون اعلام خواهد شد. از صبر، همکاری و همراهی شما عزیزان صمیمانه سپاسگزاریم.",
                    color = Color.DarkGray,
                    fontSize = 14.sp,
                    fontFamily = iransans,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2 // محدود کردن به ۲ خط
                )

                // The button below only sets showFull to true and never sets it back.
                // Alignment.End places it on the trailing side, which is the left in right-to-left
                // layouts.
                Spacer(modifier = Modifier.height(12.dp))

                // دکمه نمایش بیشتر
                TextButton(
                    onClick = { showFull.value = true },
                    modifier = Modifier.align(Alignment.End)
                ) {
                    // Color.Unspecified makes the label fall back to the content color that
                    // TextButton provides, so it follows the button's theme colors.
                    Text(text = "نمایش بیشتر", color = Color.Unspecified)
                }
            }
        }
    }
}
