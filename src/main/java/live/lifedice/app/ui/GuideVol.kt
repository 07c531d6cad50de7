/*
 * Holds one volume's display data. key, bigNum, sigil and accent serve both languages, while each
 * text field comes in a Chinese and an English form that callers pick with an explicit flag.
 */
package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/** 卷元数据；带 En 后缀的字段为英文版本，*T(en) 按语言取值 */
data class GuideVol(
    val key: String,
    val rn: String,           // 卷名（中文）
    val rnEn: String,         // 卷名（英文）
    val name: String,         // 品名
    val nameEn: String,       // 品名（英文）
    val bigNum: Int,
    val numUnit: String,      // 中文数量词
    val numUnitEn: String,    // 英文数量词
    val sigil: String,
    val accent: Color,
    val hook: String,         // 中文钩子
    val hookEn: String,       // 英文钩子
    val features: String,     // 中文特色
    val featuresEn: String,   // 英文特色
    val manifest: List<ManifestRow>,
    val manifestEn: List<ManifestRow>,
) {
    /**
     * Choose by the flag alone, with no fallback, so a blank English field is returned blank.
     */
    fun rnT(en: Boolean) = if (en) rnEn else rn
    fun nameT(en: Boolean) = if (en) nameEn else name
    fun numUnitT(en: Boolean) = if (en) numUnitEn else numUnit
    fun hookT(en: Boolean) = if (en) hookEn else hook
    fun featuresT(en: Boolean) = if (en) featuresEn else features
    /**
     * The two manifest lists are separate, so the English one may differ in length or order.
     */
    fun manifestT(en: Boolean) = if (en) manifestEn else manifest
}
