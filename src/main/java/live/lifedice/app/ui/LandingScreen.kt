/*
 * Builds the landing screen as one scrolling column over a sky background: a top bar, a hero
 * picture card with a die, a headline with three questions, a roll button and a closing line.
 * Every visible string picks English or Chinese from one language flag read at the top. The tap
 * handler on the roll button and the die in the hero card share two pieces of remembered state: a
 * face counter and an animatable vertical offset. A tap bumps the counter, then starts two
 * independent coroutines: one bounces the die, and the other fires a second haptic click and then
 * calls onRoll about 960 ms after the tap.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.lifedice.app.R
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.Sky
import kotlin.math.roundToInt

/**
 * Landing screen. Tapping the "Roll the Dice" button plays a haptic click and a die
 * tumble, then calls [onRoll]; the "Log in" text calls [onLogin].
 */
@Composable
fun LandingScreen(
    onRoll: () -> Unit = {},
    onSkip: () -> Unit = {},
    onLogin: () -> Unit = {},
) {
    // Captured during composition so the tap lambda, which runs outside composition, can still
    // trigger haptics.
    val haptic = LocalHapticFeedback.current
    // Coroutines launched from this scope are cancelled when LandingScreen leaves composition, so
    // a pending bounce or delayed onRoll stops with the screen.
    val scope = rememberCoroutineScope()
    // All text branches below, plus the headline font size, use this single flag, so both
    // languages stay in step within one composition.
    val en = L.en

    // CTA die tumble
    var face by remember { mutableIntStateOf(0) }
    // Offset is in dp units and converted to pixels where it is applied; positive moves the die
    // down, negative lifts it. Remembered, so it keeps its value across recompositions.
    val dieY = remember { Animatable(0f) }

    val inf = rememberInfiniteTransition(label = "arrow")
    // Swings from 0 to 4 and back, taking 950 ms each way with reverse repeat, and nudges the
    // button's arrow sideways in dp.
    val arrowX by inf.animateFloat(
        0f, 4f,
        infiniteRepeatable(tween(950, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "arrowX",
    )

    // Box draws its children in order, so the sky background sits beneath the scrolling column.
    Box(Modifier.fillMaxSize()) {
        // sky background
        SkyBackground(420.dp)

        // System bar padding comes before the scroll, so content scrolls inside the inset area;
        // the horizontal padding comes after it and so insets the scrolled content itself.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── top bar: wordmark + language pill + login ───────────────────────
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkyDieMark(size = 24.dp)
                Spacer(Modifier.width(7.dp))
                SkyWordmark(fontSize = Sky.T.lg)
                // The weighted spacer takes all leftover width, pushing the language pill and
                // login text to the right edge.
                Spacer(Modifier.weight(1f))
                SkyLangPill()
                // pressable is placed before the paddings, so the touch target includes the 10 dp
                // vertical and 12 dp start padding, not just the glyphs.
                Text(
                    if (en) "Log in" else "登录",
                    modifier = Modifier
                        .pressable { onLogin() }
                        .padding(vertical = 10.dp)
                        .padding(start = 12.dp),
                    color = Sky.ink,
                    fontSize = Sky.T.md,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // ── hero scene card (real drawable) with scrim + 3D die ─────────────
            Box(
                Modifier
                    .padding(top = 14.dp)
                    .fillMaxWidth()
                    .height(230.dp)
                    .skyShadowLg()
                    .clip(RoundedCornerShape(Sky.R.card))
                    .semantics {
                        // The card carries the only description; the Image below passes null so
                        // accessibility services announce the scene once.
                        contentDescription =
                            if (en) "A hand-painted forest at dawn" else "手绘的清晨森林"
                    },
            ) {
                // Crop scales the drawable to cover the full width and 230 dp height, trimming
                // whatever overflows.
                Image(
                    painter = painterResource(R.drawable.scene_wood),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // scrim: transparent down to the middle, then fading to 45% ink at the bottom
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.5f to Color.Transparent,
                                1.0f to Sky.ink.copy(alpha = 0.45f),
                            )
                        )
                )
                // scene caption (bottom-left) + die (bottom-right)
                Row(
                    Modifier.fillMaxSize().padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // Weight lets the caption column fill the width left over after the 84 dp die,
                    // keeping the die pinned bottom-right.
                    Column(
                        Modifier.weight(1f).padding(bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Text(
                            if (en) "TODAY'S SCENE" else "今 日 一 幕",
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = Sky.T.xs,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                        )
                        Text(
                            if (en) "Sunlight through the wood, a road ahead" else "阳光穿林,前面有路",
                            color = Color.White,
                            fontSize = Sky.T.md,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The offset lambda reads dieY during placement, so each animation frame only
                    // re-places the die rather than recomposing. For example, dieY of -44 at
                    // density 3 lifts it 132 px.
                    Die3D(
                        size = 84.dp,
                        roll = face,
                        modifier = Modifier
                            .offset { IntOffset(0, (dieY.value * density).roundToInt()) },
                    )
                }
            }

            // ── headline + 3 questions ──────────────────────────────────────────
            Column(
                Modifier.padding(top = 22.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The Chinese strings use spaced-out characters as their letter spacing, while the
                // English ones rely on plain text.
                SkyKicker(
                    if (en) "ROLL THE DICE · MEET YOUR CHARACTER"
                    else "掷 一 掷 · 与 你 的 角 色 相 遇"
                )
                // Only the middle phrase is cinnabar. Line height is 1.25 times the chosen size,
                // so the English 22 sp gives 27.5 sp.
                Text(
                    buildAnnotatedString {
                        append(if (en) "The moment you were born,\n" else "你出生那刻,\n")
                        withStyle(SpanStyle(color = Sky.cinnabar)) {
                            append(if (en) "your character card " else "你的角色卡")
                        }
                        append(if (en) "was already cast" else "早已掷定")
                    },
                    color = Sky.ink,
                    fontSize = if (en) 22.sp else Sky.T.num,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = ((if (en) 22.sp else Sky.T.num).value * 1.25f).sp,
                )
                Column(
                    Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each QLine takes a lead, a bold highlight and a tail; in Chinese the tail is
                    // only the question mark.
                    QLine(if (en) "What " else "你有哪些", if (en) "skills" else "技能", if (en) " do you wield?" else "?")
                    QLine(if (en) "What hidden " else "你身上藏着哪些", if (en) "talents" else "天赋", if (en) " lie within you?" else "?")
                    QLine(if (en) "Who are you " else "你和谁", if (en) "most in tune" else "最合拍", if (en) " with?" else "?")
                }
            }

            // ── CTA: cinnabar pill with die mark ────────────────────────────────
            Row(
                Modifier
                    .padding(top = 22.dp)
                    .fillMaxWidth()
                    .pressable {
                        // 1) firm click + die tumble
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        // The counter only ever grows and is not held to 1..6 here; each tap hands
                        // Die3D a new value so the die shows a fresh face.
                        face += 1
                        // Each animateTo suspends until it finishes, so the stages run in
                        // sequence: a 12 dp dip over 120 ms, a rise to -44 over 460 ms, then a
                        // bouncy spring back to 0. A second tap starts a new animateTo on the same
                        // Animatable, which cancels the running one, so the bounce restarts from
                        // wherever the die is.
                        scope.launch {
                            dieY.animateTo(12f, tween(120, easing = CubicBezierEasing(0.42f, 0f, 1f, 1f)))
                            dieY.animateTo(-44f, tween(460, easing = CubicBezierEasing(0.2f, 0.7f, 0.3f, 1f)))
                            // A damping ratio of 0.5 lets the die overshoot zero a few times
                            // before settling; this stage's length depends on the spring, not on a
                            // fixed time.
                            dieY.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
                        }
                        // 2) second click at 600 ms, then onRoll 360 ms later
                        scope.launch {
                            // Runs in its own coroutine, so the timing does not wait on the
                            // spring. Every tap launches its own copy, giving one onRoll per tap,
                            // 600 + 360 ms after it.
                            delay(600); haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            delay(360); onRoll()
                        }
                    }
                    .shadow(
                        14.dp,
                        CircleShape,
                        clip = false,
                        ambientColor = Sky.cinnabar.copy(alpha = 0.32f),
                        spotColor = Sky.cinnabar.copy(alpha = 0.36f),
                    )
                    .clip(CircleShape)
                    .background(Sky.cinnabar)
                    .heightIn(min = 64.dp)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // White face and dots on a cinnabar background make the mark blend into the pill.
                SkyDieMark(size = 26.dp, faceColor = Color.White, dotColor = Color.White, bgColor = Sky.cinnabar)
                Spacer(Modifier.width(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    Text(
                        if (en) "Roll the Dice" else "掷骰",
                        color = Color.White, fontSize = Sky.T.lg, fontWeight = FontWeight.Bold,
                    )
                    Text(
                        if (en) "Your character card in 3 seconds · Free" else "3 秒生成你的角色卡 · 免费",
                        color = Color.White.copy(alpha = 0.85f), fontSize = Sky.T.sm,
                    )
                }
                // Pushes the arrow to the pill's right end. The arrow's offset moves only where it
                // is drawn, not the row's measured layout, so the 4 dp swing never shifts the
                // text.
                Spacer(Modifier.weight(1f))
                SkyGlyph(SkyGlyphKind.ArrowRight, size = 16.dp, tint = Color.White,
                    modifier = Modifier.offset(x = arrowX.dp))
            }

            // ── reassurance line ────────────────────────────────────────────────
            Text(
                if (en) "No phone number needed · Cast from your birth details alone · Encrypted throughout"
                else "无需手机号也能开始 · 仅凭出生信息生成 · 全程加密",
                modifier = Modifier.padding(top = 14.dp, bottom = 28.dp),
                color = Sky.ink2,
                fontSize = Sky.T.sm,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Renders one question as three spans in a single centered Text: the lead and tail in the softer
 * ink2 colour and the highlight in bold ink. An empty part just adds an empty span, which is how
 * the Chinese lines end on a lone question mark.
 */
@Composable
private fun QLine(lead: String, highlight: String, tail: String) {
    Text(buildAnnotatedString {
        withStyle(SpanStyle(color = Sky.ink2)) { append(lead) }
        withStyle(SpanStyle(color = Sky.ink, fontWeight = FontWeight.Bold)) { append(highlight) }
        withStyle(SpanStyle(color = Sky.ink2)) { append(tail) }
    }, fontSize = Sky.T.md, textAlign = TextAlign.Center)
}
