/*
 * Holds the ink-wash palette as immutable Compose colors in one singleton object, grouped into
 * paper, ink, accent, rarity and dimension tones. Theme.kt reads cinnabar, jade, paper and ink
 * from it to build the Material color scheme. No state is shared and no call order matters.
 */
package live.lifedice.app.ui.theme

import androidx.compose.ui.graphics.Color

/** 仙侠水墨调色板。 */
object LD {
    /**
     * Each value is a packed ARGB long; the leading FF byte makes it fully opaque.
     */
    val paper = Color(0xFFF6F2EA)      // 宣纸
    val paperDeep = Color(0xFFF2ECE1)  // 浅墨
    val paperHi = Color(0xFFFBF8F2)    // 宣纸高光
    val ink = Color(0xFF1C1A17)        // 深墨
    val inkSoft = Color(0xFF423E38)    // 淡墨
    val inkMute = Color(0xFF5E5A50)    // 烟墨
    val inkLine = Color(0xFFDBD4C6)    // 墨线
    val cinnabar = Color(0xFFB4472E)   // 朱砂
    /**
     * Deep and lit variants sit beside the base cinnabar, the same pattern the jade and gold
     * groups follow.
     */
    val cinnabarDeep = Color(0xFF9E3821)
    val cinnabarLit = Color(0xFFD15C38)
    val jade = Color(0xFF2E8B6F)       // 青玉
    val jadeInk = Color(0xFF1F6E55)
    val gold = Color(0xFFB89766)       // 鎏金
    val goldSoft = Color(0xFFC9AE84)   // 金砂
    val goldLit = Color(0xFFE7CE9C)
    val goldDark = Color(0xFF9C7C46)

    // 稀有度
    val legendaryGold = Color(0xFF8A6A1E)
    val bronzeEpic = Color(0xFF3D5A48)   // 青铜（史诗）

    // 四维
    val dimCareer = Color(0xFF2FA266)
    val dimWealth = Color(0xFFCE8F22)
    val dimLove = Color(0xFFD2492A)
    val dimHealth = Color(0xFF7C90A6)
    val dimWisdom = Color(0xFF3E7DBE)
}
