/*
 * Defines a second, sky-toned set of colors with two nested objects for corner radii and text
 * sizes, reached as Sky.R.card or Sky.T.body. All members are immutable vals with no shared state.
 */
package live.lifedice.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 天空主题：配色、圆角（R）与字号阶梯（T）。 */
object Sky {
    val skyHi = Color(0xFFBFE3F0)
    val skyLo = Color(0xFFF3ECD9)
    val paper = Color(0xFFF5EFE0)
    val card = Color(0xFFFFFDF6)
    val embed = Color(0xFFF8F1DE)
    val tile = Color(0xFFF2EBD9)
    val ink = Color(0xFF453B30)
    val ink2 = Color(0xFF7C7160)
    val ink3 = Color(0xFFA99C86)
    val line = Color(0xFFEBE2CC)
    val grass = Color(0xFF7FAE6B)
    val grassD = Color(0xFF48693C)
    val sun = Color(0xFFF2C14E)
    val cinnabar = Color(0xFFC95C43)
    val gold = Color(0xFFC79A2B)
    val shadow = Color(0xFF745F3C)

    /**
     * Radii are in dp and shrink from card (24) to embed (16) to chip (10).
     */
    object R { val card = 24.dp; val embed = 16.dp; val chip = 10.dp }

    /** 字号阶梯 */
    object T {
        /**
         * Sizes are in sp, so they scale with the user's font-size setting. The steps rise in
         * order from xs (11) to num (27), with sm using the fractional 12.5.
         */
        val xs = 11.sp
        val sm = 12.5.sp
        val body = 14.sp    // 正文
        val md = 15.sp
        val lg = 16.sp
        val h = 21.sp       // 标题
        val num = 27.sp     // 大数字
    }
}
