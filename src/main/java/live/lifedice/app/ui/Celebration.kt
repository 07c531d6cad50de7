/*
 * Works out which product a purchase just granted, then plays a staged celebration screen for it.
 * inferPurchasedSku compares the feature flags from before and after the purchase and returns a
 * product key. PurchaseCelebration takes that key and uses celebSpec to pick the glyph, the texts
 * and the destination. A single timed coroutine switches five boolean flags on one after another,
 * and each flag drives its own float animation. A tap switches every flag on at once and turns the
 * animations into snaps. Both buttons stay inert until the last flag is set; they then call onGo
 * with the spec's destination or onStay, and each action is logged under the id from celebTarget.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * 购买成功后的「开卷时刻」庆祝动效。金/朱砂、纸底;按购得商品分:五印全套 / 会员 /
 * 单卷。「先留在这里」永远在;点按跳过动效直接出终态。
 */

/** 购前 → 购后,返回新得的商品(旧状态为空、新状态无 features 或无新得时返 null) */
fun inferPurchasedSku(old: BillingMe?, new: BillingMe): String? {
    // With no earlier state there is nothing to compare against, so the function returns null; a
    // null features object on the new state also returns null.
    old ?: return null
    val o = old.features
    val n = new.features ?: return null
    // A flag counts as newly gained only when the new value is exactly true and the old one is not
    // true; for example, old null and new true gives true, while old true and new true gives
    // false.
    fun got(a: Boolean?, b: Boolean?) = b == true && a != true
    // A newly gained guide_plus flag wins before the volumes and the membership are even checked.
    if (got(o?.guide_plus, n.guide_plus)) return "all_access"
    // The volumes are collected in a fixed order (love, prosperity, destiny, health), so if
    // several appear without membership, firstOrNull returns the earliest in that order.
    val vols = buildList {
        if (got(o?.vol_love, n.vol_love)) add("vol_love")
        if (got(o?.vol_prosperity, n.vol_prosperity)) add("vol_prosperity")
        if (got(o?.vol_destiny, n.vol_destiny)) add("vol_destiny")
        if (got(o?.vol_health, n.vol_health)) add("vol_health")
    }
    // Membership together with any new volume is treated as the bundle; for example, membership
    // plus vol_health newly true returns "all_access".
    val memGot = got(o?.membership, n.membership)
    if (memGot && vols.isNotEmpty()) return "all_access"
    if (memGot) return "membership"
    // Returns null when nothing new was gained.
    return vols.firstOrNull()
}

/**
 * Holds the texts and routing for one product; a null dest and a null loot mark the bundle, and a
 * null loot selects the row of volume sigils in place of the single pill.
 */
private data class CelebSpec(
    val glyph: String,
    val title: String,
    val subtitle: String,
    val cta: String,
    /** 去处:love / prosperity / destiny / health / calendar;null = 全套 */
    val dest: String?,
    /** 战利玉签的刻字;null = 全套,各卷签章亮起 */
    val loot: String?,
)

/**
 * Any key not listed, including "all_access" and unknown strings, falls through to the
 * all-five-seals spec; en picks the English table, otherwise the Chinese one is used.
 */
private fun celebSpec(sku: String, en: Boolean): CelebSpec = if (en) when (sku) {
    "vol_love" -> CelebSpec("缘", "THE LOVE SCROLL · OPENED",
        "One scroll of fate, opened for you — yours for life.", "Open The Love Scroll",
        "love", "YOURS FOR LIFE")
    "vol_prosperity" -> CelebSpec("财", "THE GOLDEN HALL · OPENED",
        "The Golden Hall opens its doors — your wealth years, on record.", "Open The Golden Hall",
        "prosperity", "YOURS FOR LIFE")
    "vol_destiny" -> CelebSpec("谶", "THE PROPHECY · OPENED",
        "Eighty years, written into one scroll — read for you alone.", "Open The Prophecy",
        "destiny", "YOURS FOR LIFE")
    "vol_health" -> CelebSpec("泉", "THE SPRING · OPENED",
        "The Spring of Life now flows for you — thirty years, a method for each.",
        "Open The Spring of Life", "health", "YOURS FOR LIFE")
    "membership" -> CelebSpec("轮", "MEMBER SEAL · SET",
        "The Wheel turns for you, 365 days — months, quests, bonds, ever fresh.",
        "See this month's reading", "calendar", "365 DAYS · EVER FRESH")
    else -> CelebSpec("印", "ALL FIVE SEALS · SET",
        "Four scrolls for life, one year of membership — this chart now reads for you.",
        "To the shelf — all five open", null, null)
} else when (sku) {
    "vol_love" -> CelebSpec("缘", "缘卷已启",
        "姻缘一卷,自此为你而开 · 终身可读", "翻开姻缘卷", "love", "终身买断 · 随时重读")
    "vol_prosperity" -> CelebSpec("财", "金殿已启",
        "黄金圣殿为你开门 · 财之所聚,自此有据", "翻开黄金圣殿", "prosperity", "终身买断 · 随时重读")
    "vol_destiny" -> CelebSpec("谶", "谶卷已启",
        "八十年起落写成一卷 · 自此为你而读", "翻开大运预言", "destiny", "终身买断 · 随时重读")
    "vol_health" -> CelebSpec("泉", "泉卷已启",
        "生命之泉为你常流 · 三十年调养,自此有方", "翻开生命之泉", "health", "终身买断 · 随时重读")
    "membership" -> CelebSpec("轮", "会员之印 已成",
        "命运之轮为你转动 365 天 · 流月、每日、合盘,活水常新", "去看本月运势",
        "calendar", "365 天 · 活水常新")
    else -> CelebSpec("印", "五印齐落 · 一次到位",
        "四卷终身 + 会员一年 —— 这一盘,自此为你而读", "去书架 · 五卷已开", null, null)
}

/**
 * Builds the analytics target: volume keys change their underscore to a dot, "membership" stays as
 * is, and any other key becomes "all".
 */
private fun celebTarget(sku: String) = when (sku) {
    "vol_love" -> "vol.love"; "vol_prosperity" -> "vol.prosperity"
    "vol_destiny" -> "vol.destiny"; "vol_health" -> "vol.health"
    "membership" -> "membership"; else -> "all"
}

/**
 * onGo receives spec.dest, which is null for the bundle; both callbacks fire only after the CTA
 * stage has been reached.
 */
@Composable
fun PurchaseCelebration(sku: String, onStay: () -> Unit, onGo: (dest: String?) -> Unit) {
    val en = L.en
    // Keyed on sku and en, so the spec is rebuilt if the product or the language changes.
    val spec = remember(sku, en) { celebSpec(sku, en) }
    val haptic = LocalHapticFeedback.current

    var sealIn by remember { mutableStateOf(false) }
    var ringOut by remember { mutableStateOf(false) }
    var lootIn by remember { mutableStateOf(false) }
    var textIn by remember { mutableStateOf(false) }
    var ctaIn by remember { mutableStateOf(false) }
    var skipped by remember { mutableStateOf(false) }

    // Runs once when the screen enters composition, and the stages land at 350, 560, 700, 950 and
    // 1250 ms. If the user skips, the coroutine keeps running, but setting flags that are already
    // true changes nothing. The haptic pulse is suppressed only when the skip happens before 350
    // ms.
    LaunchedEffect(Unit) {
        Analytics.track("v2_celebrate_view", celebTarget(sku))
        delay(350); sealIn = true
        if (!skipped) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        delay(210); ringOut = true
        delay(140); lootIn = true
        delay(250); textIn = true
        delay(300); ctaIn = true
    }

    // Guarded so the skip event is logged only once; it sets every stage flag, and the animations,
    // now in snap mode, jump straight to their end values.
    fun skip() {
        if (skipped) return
        skipped = true
        Analytics.track("v2_celebrate_skip", celebTarget(sku))
        sealIn = true; ringOut = true; lootIn = true; textIn = true; ctaIn = true
    }

    // A damping ratio below 1 lets the seal overshoot past 1 before settling, so it briefly
    // shrinks below full size like a stamp landing.
    val sealT by animateFloatAsState(if (sealIn) 1f else 0f,
        if (skipped) snap() else spring(dampingRatio = 0.55f, stiffness = 320f), label = "seal")
    val ringT by animateFloatAsState(if (ringOut) 1f else 0f,
        if (skipped) snap() else tween(700, easing = FastOutSlowInEasing), label = "ring")
    val lootT by animateFloatAsState(if (lootIn) 1f else 0f,
        if (skipped) snap() else tween(360, easing = FastOutSlowInEasing), label = "loot")
    val textT by animateFloatAsState(if (textIn) 1f else 0f,
        if (skipped) snap() else tween(360, easing = FastOutSlowInEasing), label = "text")
    val ctaT by animateFloatAsState(if (ctaIn) 1f else 0f,
        if (skipped) snap() else tween(360, easing = FastOutSlowInEasing), label = "cta")

    // A tap anywhere skips only while the CTA stage is not yet set; after that, this handler
    // ignores taps.
    Box(
        Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { if (!ctaIn) skip() } },
        contentAlignment = Alignment.Center,
    ) {
        // The paper layer is drawn first, then the radial glow, whose alpha grows with ringT up to
        // 0.22.
        PaperBackground()
        // 金色微光
        Box(
            Modifier.fillMaxSize().background(
                Brush.radialGradient(listOf(LD.gold.copy(alpha = ringT * 0.22f), Color.Transparent))
            )
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(20.dp),
            modifier = Modifier.padding(horizontal = 32.dp)) {
            // 印信 + 扩散圈
            Box(contentAlignment = Alignment.Center) {
                // As ringT goes from 0 to 1, the ring grows from 0.9 to 2.4 times its size and
                // fades out; for example, ringT 0.5 gives scale 1.65 and alpha 0.425 times sealT.
                // Multiplying by sealT keeps the ring hidden until the seal appears.
                Box(Modifier.size(108.dp).graphicsLayer {
                    val s = ringT * 1.5f + 0.9f
                    scaleX = s; scaleY = s; alpha = (1f - ringT) * 0.85f * sealT
                }.border(1.5.dp, Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)), CircleShape))
                Box(Modifier.graphicsLayer {
                    // As sealT goes from 0 to 1, the seal shrinks from 1.6 to 1.0 and turns from
                    // -10 degrees to upright.
                    val s = 1.6f - sealT * 0.6f
                    scaleX = s; scaleY = s
                    alpha = sealT
                    rotationZ = (1f - sealT) * -10f
                }) { SealStamp(spec.glyph, size = 84.dp) }
            }
            // 战利品:玉签 / 全套时各卷签章
            if (spec.loot != null) {
                // The pill grows from 0.3 to full size while fading in with lootT.
                Text(
                    spec.loot,
                    modifier = Modifier.graphicsLayer {
                        scaleX = 0.3f + lootT * 0.7f; scaleY = 0.3f + lootT * 0.7f; alpha = lootT
                    }.border(1.dp, Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)), RoundedCornerShape(50))
                        .padding(horizontal = 13.dp, vertical = 6.5.dp),
                    color = LD.legendaryGold, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
            } else {
                // Each sigil has its own animation, delayed by 90 ms per index, so index 3 starts
                // 270 ms after index 0; with snap, the delay does not apply.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    VOLS.forEachIndexed { i, v ->
                        val sigT by animateFloatAsState(
                            if (lootIn) 1f else 0f,
                            if (skipped) snap() else tween(360, delayMillis = i * 90,
                                easing = FastOutSlowInEasing), label = "sigil$i",
                        )
                        Box(Modifier.graphicsLayer {
                            scaleX = 0.3f + sigT * 0.7f; scaleY = 0.3f + sigT * 0.7f; alpha = sigT
                        }) { GuideSigil(v.sigil, v.accent, 32.dp) }
                    }
                }
            }
            // 标题 + 副文(英文走小字号、窄字距)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.graphicsLayer {
                    // Multiplying by density turns 8 into 8 dp in pixels, so the text block rises
                    // 8 dp into place as it fades in.
                    alpha = textT; translationY = density * 8f * (1f - textT)
                },
            ) {
                // English titles use a smaller size and tighter letter spacing than Chinese, so
                // the longer strings fit.
                Text(
                    spec.title, color = LD.ink, fontSize = if (en) 19.sp else 24.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = serif,
                    letterSpacing = if (en) 2.sp else 5.sp,
                    textAlign = TextAlign.Center,
                )
                Text(
                    spec.subtitle, color = LD.inkSoft, fontSize = 13.sp,
                    textAlign = TextAlign.Center, lineHeight = 20.sp,
                )
            }
            // CTA
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.graphicsLayer { alpha = ctaT }.padding(top = 6.dp),
            ) {
                // The clip comes before the background, so the gradient follows the 14 dp rounded
                // corners.
                Text(
                    spec.cta,
                    modifier = Modifier.widthIn(min = 180.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
                        .pressable {
                            // The button is laid out and pressable while still transparent, so
                            // this check keeps it from acting before the CTA stage; the ":go"
                            // suffix tells it apart from the stay action in analytics.
                            if (ctaIn) {
                                Analytics.track("v2_celebrate_cta", "${celebTarget(sku)}:go")
                                onGo(spec.dest)
                            }
                        }
                        .padding(horizontal = 22.dp, vertical = 13.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    fontFamily = serif, textAlign = TextAlign.Center,
                )
                Text(
                    if (en) "Stay here for now" else "先留在这里", color = LD.inkMute, fontSize = 13.sp,
                    modifier = Modifier.pressable {
                        // The same CTA-stage check as the main button; the action is logged with
                        // the ":stay" suffix.
                        if (ctaIn) {
                            Analytics.track("v2_celebrate_cta", "${celebTarget(sku)}:stay")
                            onStay()
                        }
                    }.padding(6.dp),
                )
            }
        }
    }
}
