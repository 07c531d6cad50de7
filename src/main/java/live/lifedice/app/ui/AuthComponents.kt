/*
 * Provides the shared composables and Modifier helpers for the sky-themed screens: backgrounds,
 * the die logo, wordmark, buttons, fields, banners and a loading screen. Sky tokens supply colors,
 * sizes and radii, while inkCard uses LD tokens. Drawn pieces size themselves from the Canvas's
 * smaller side, so each shape keeps its proportions at any size. Interactive pieces take a click
 * callback and attach it with pressable only when enabled.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.AppBanner
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.Sky
import live.lifedice.app.ui.theme.serif

// ===========================================================================
//  Sky kit: the sky-themed screens' shared pieces
// ===========================================================================

/** 顶部天空渐变，向下融入纸色。 */
@Composable
fun SkyBackground(height: Dp) {
    // A paper-colored layer fills the screen, and a gradient band of the given height is drawn
    // over its top.
    Box(Modifier.fillMaxSize().background(Sky.paper)) {
        Box(Modifier.fillMaxWidth().height(height).background(Brush.verticalGradient(listOf(Sky.skyHi, Sky.skyLo, Sky.paper))))
    }
}

/** 骰子标：圆角方块 + 四点 + 心点。 */
@Composable
fun SkyDieMark(size: Dp, faceColor: Color = Sky.ink, dotColor: Color = Sky.ink, bgColor: Color = Sky.card) {
    // The whole die is tilted 6 degrees counterclockwise; s is the smaller side, so the drawing
    // stays square.
    Canvas(Modifier.size(size).rotate(-6f)) {
        val s = this.size.minDimension
        // Every measure is a fraction of s. For a 100 px side, the corners are 26 px, the corner
        // dots have a 6 px radius and sit 22 px from the center on each axis, and the center dot
        // has a 7 px radius.
        val r = CornerRadius(s * 0.26f, s * 0.26f)
        drawRoundRect(bgColor, cornerRadius = r)
        // The outline stroke is 5 % of the side, but never thinner than 1.5 dp.
        drawRoundRect(faceColor, cornerRadius = r, style = Stroke(maxOf(1.5.dp.toPx(), s * 0.05f)))
        val off = s * 0.22f
        listOf(-off to -off, off to -off, -off to off, off to off).forEach { (dx, dy) ->
            drawCircle(dotColor, s * 0.06f, Offset(s / 2 + dx, s / 2 + dy))
        }
        // The center dot is cinnabar, unless the background is already cinnabar; then it takes
        // dotColor so it stays visible.
        drawCircle(if (bgColor == Sky.cinnabar) dotColor else Sky.cinnabar, s * 0.07f, Offset(s / 2, s / 2))
    }
}

@Composable
fun SkyWordmark(fontSize: TextUnit) {
    Row {
        // Two Text pieces in one Row, so each half of the name gets its own color.
        Text("Life", color = Sky.ink, fontSize = fontSize, fontWeight = FontWeight.Bold, fontFamily = serif)
        Text("Dice", color = Sky.cinnabar, fontSize = fontSize, fontWeight = FontWeight.Bold, fontFamily = serif)
    }
}

/** 语言切换：点一下在中文与英文之间切换（全局）。 */
@Composable
fun SkyLangPill() {
    // The pill shows the language you would switch to. Tapping it sets the opposite locale through
    // Session.setLocale.
    Text(
        if (L.en) "中文" else "EN",
        color = Sky.ink, fontSize = Sky.T.sm, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(Sky.card).border(1.dp, Sky.line, RoundedCornerShape(50))
            .pressable { Session.setLocale(if (L.en) "zh" else "en") }.padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/**
 * Adds only a shadow, with no clip or background.
 */
fun Modifier.skyShadowLg(): Modifier = shadow(18.dp, RoundedCornerShape(Sky.R.card), ambientColor = Sky.shadow, spotColor = Sky.shadow)

/**
 * The shadow comes before the clip, so the clip does not cut it off; the background is then
 * painted inside the rounded shape.
 */
fun Modifier.skyCard(radius: Dp = Sky.R.card): Modifier =
    shadow(6.dp, RoundedCornerShape(radius), ambientColor = Sky.shadow, spotColor = Sky.shadow)
        .clip(RoundedCornerShape(radius)).background(Sky.card)

@Composable
fun SkyKicker(text: String, color: Color = Sky.ink2, modifier: Modifier = Modifier) {
    // Wide letter spacing and bold small text set it apart as a label above a heading.
    Text(text, modifier, color = color, fontSize = Sky.T.xs, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
}

/** 线描小图标，一种 kind 一个形状。 */
@Composable
internal fun SkyGlyph(kind: SkyGlyphKind, size: Dp, tint: Color = Sky.ink, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size)) {
        val s = this.size.minDimension
        // The stroke width is 12 % of the side. The glyph coordinates below are fractions of the
        // side, from 0 to 1.
        val w = s * 0.12f
        // Scales the fractional endpoints by s and draws with round caps, so joined strokes meet
        // smoothly.
        fun line(x1: Float, y1: Float, x2: Float, y2: Float) = drawLine(tint, Offset(s * x1, s * y1), Offset(s * x2, s * y2), w, StrokeCap.Round)
        when (kind) {
            SkyGlyphKind.Check -> { line(.2f, .52f, .42f, .74f); line(.42f, .74f, .8f, .3f) }
            SkyGlyphKind.Close -> { line(.25f, .25f, .75f, .75f); line(.75f, .25f, .25f, .75f) }
            SkyGlyphKind.ChevronRight -> { line(.38f, .2f, .66f, .5f); line(.66f, .5f, .38f, .8f) }
            SkyGlyphKind.ArrowRight -> { line(.15f, .5f, .85f, .5f); line(.58f, .25f, .85f, .5f); line(.58f, .75f, .85f, .5f) }
            SkyGlyphKind.ArrowUpForward -> { line(.25f, .75f, .75f, .25f); line(.4f, .25f, .75f, .25f); line(.75f, .25f, .75f, .6f) }
            // An outlined circle with a downward arrow made from three strokes.
            SkyGlyphKind.ArrowDownCircle -> { drawCircle(tint, s * .42f, style = Stroke(w)); line(.5f, .28f, .5f, .7f); line(.32f, .54f, .5f, .72f); line(.68f, .54f, .5f, .72f) }
            // Three strokes form the triangle, and a short vertical stroke inside it is the mark.
            SkyGlyphKind.Warn -> { line(.5f, .15f, .12f, .85f); line(.12f, .85f, .88f, .85f); line(.88f, .85f, .5f, .15f); line(.5f, .42f, .5f, .6f) }
            else -> { drawCircle(tint, s * .4f, style = Stroke(w)); drawCircle(tint, s * .1f) }
        }
    }
}

@Composable
fun SkyHeader(eyebrow: String, title: String) {
    Column(Modifier.fillMaxWidth().padding(top = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        SkyKicker(eyebrow, Sky.cinnabar)
        Spacer(Modifier.height(6.dp))
        Text(title, color = Sky.ink, fontSize = Sky.T.h, fontWeight = FontWeight.Bold, fontFamily = serif)
    }
}

/** 表单输入：标签 + 灰色提示 + 输入框。 */
@Composable
fun SkyField(
    label: String, value: String, onChange: (String) -> Unit, hint: String? = null, placeholder: String = "",
    isPassword: Boolean = false, keyboardType: KeyboardType = KeyboardType.Text,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row {
            Text(label, color = Sky.ink, fontSize = Sky.T.sm, fontWeight = FontWeight.SemiBold)
            // The hint is prefixed with a space and shown in a lighter color after the label.
            hint?.let { Text(" $it", color = Sky.ink3, fontSize = Sky.T.sm) }
        }
        BasicTextField(
            value, onChange, singleLine = true,
            textStyle = TextStyle(color = Sky.ink, fontSize = Sky.T.body),
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Sky.R.chip)).background(Sky.embed)
                .border(1.dp, Sky.line, RoundedCornerShape(Sky.R.chip)).padding(horizontal = 12.dp, vertical = 11.dp),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(placeholder, color = Sky.ink3, fontSize = Sky.T.body)
                inner()
            },
        )
    }
}

@Composable
fun SkyError(text: String) {
    Text(text, Modifier.fillMaxWidth(), color = Sky.cinnabar, fontSize = Sky.T.sm, fontWeight = FontWeight.SemiBold)
}

/** 主按钮：朱砂底白字；加载或不可用时变淡且不响应。 */
@Composable
fun SkyButton(label: String, loading: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) {
    // The button is live only when enabled and not loading; otherwise it turns gray and has no
    // click handler.
    val on = enabled && !loading
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Sky.R.embed)).background(if (on) Sky.cinnabar else Sky.ink3)
            .then(if (on) Modifier.pressable(onClick) else Modifier).padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = Color.White, fontSize = Sky.T.lg, fontWeight = FontWeight.Bold) }
}

/** 次按钮：描边，无底色。 */
@Composable
internal fun SkyGhostButton(label: String, enabled: Boolean = true, icon: SkyGlyphKind? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier.clip(RoundedCornerShape(Sky.R.embed)).border(1.5.dp, if (enabled) Sky.ink else Sky.line, RoundedCornerShape(Sky.R.embed))
            .then(if (enabled) Modifier.pressable(onClick) else Modifier.alpha(0.5f)).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically,
    ) {
        // The optional icon is drawn at 14 dp in ink, before the label.
        icon?.let { SkyGlyph(it, 14.dp, Sky.ink) }
        Text(label, color = Sky.ink, fontSize = Sky.T.md, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun SkyFootLink(question: String, action: String, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(question, color = Sky.ink2, fontSize = Sky.T.body)
        Spacer(Modifier.width(6.dp))
        Text(action, color = Sky.cinnabar, fontSize = Sky.T.body, fontWeight = FontWeight.SemiBold, modifier = Modifier.pressable(onClick))
    }
}

/** 卷印：圆形色块上的一个字。 */
@Composable
fun SkyVolGlyph(sigil: String, size: Dp) {
    // A 50 % corner radius makes a circle. The character's size is half the diameter in sp; for
    // example, 32 dp gives 16 sp.
    Box(Modifier.size(size).clip(RoundedCornerShape(50)).background(Sky.tile).border(1.dp, Sky.gold, RoundedCornerShape(50)), contentAlignment = Alignment.Center) {
        Text(sigil, color = Sky.ink, fontSize = (size.value * 0.5f).sp, fontFamily = serif, fontWeight = FontWeight.Bold)
    }
}

/** 远端配置横幅：一行文字 + 关闭。level "warn" 用朱砂底。 */
@Composable
fun SkyBannerStrip(banner: AppBanner, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // "warn" and "error" both get the cinnabar background with white content; any other level, or
    // null, gets the sun color with ink.
    val warn = banner.level == "warn" || banner.level == "error"
    Row(
        modifier.fillMaxWidth().background(if (warn) Sky.cinnabar else Sky.sun).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SkyGlyph(SkyGlyphKind.Megaphone, 14.dp, if (warn) Color.White else Sky.ink)
        // A null text shows as an empty line; the weight keeps the close button at the right edge.
        Text(banner.text ?: "", Modifier.weight(1f).padding(horizontal = 8.dp), color = if (warn) Color.White else Sky.ink, fontSize = Sky.T.sm)
        // Only the padded box around the close glyph is tappable.
        Box(Modifier.pressable(onDismiss).padding(4.dp)) { SkyGlyph(SkyGlyphKind.Close, 14.dp, if (warn) Color.White else Sky.ink) }
    }
}

@Composable
fun SkyLoading(label: String) {
    Column(Modifier.fillMaxSize().background(Sky.paper), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        // The die logo above a centered label, both centered on a paper-colored full screen.
        SkyDieMark(size = 40.dp)
        Spacer(Modifier.height(12.dp))
        Text(label, color = Sky.ink2, fontSize = Sky.T.sm, textAlign = TextAlign.Center)
    }
}

/** 墨卷卡片：宣纸高光底 + 墨线描边；soft 用浅墨底。 */
fun Modifier.inkCard(soft: Boolean = false): Modifier =
    clip(RoundedCornerShape(14.dp)).background(if (soft) LD.paperDeep else LD.paperHi).border(1.dp, LD.inkLine, RoundedCornerShape(14.dp))
