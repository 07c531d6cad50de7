/*
 * Defines the app's five tabs, each with Chinese and English titles and teasers, and picks one
 * language pair on every read from L.en.
 */
package live.lifedice.app.ui

import live.lifedice.app.data.L

/**
 * Tab：本命 / 副本 / 一掷 / 羁绊 / 指南。
 * title / teaser 跟随全局语言。
 */
enum class AppTab(
    val titleZh: String,
    val titleEn: String,
    val teaserZh: String,
    val teaserEn: String,
) {
    /**
     * Benming has empty teasers in both languages, so its teaser is always an empty string.
     */
    Benming("本命", "Character", "", ""),
    Dungeon("副本", "Dungeon", "每日副本 · 命里今天的剧本", "Daily dungeon · today's script in your chart"),
    Cast("一掷", "Cast", "一掷小六壬 · 此刻该进还是该守", "One cast · advance or hold, right now"),
    Bonds("羁绊", "Bonds", "你和那个人 · 究竟什么缘分", "You and that person · what bond is it"),
    Guide("指南", "Guide", "五卷旅者指南 · 深读你自己", "Five scrolls · a deep read of you");

    val title: String get() = if (L.en) titleEn else titleZh
    val teaser: String get() = if (L.en) teaserEn else teaserZh
}
