/*
 * Shares a cast reading as plain text through the system chooser. It reuses the cached invite code
 * or fetches one from /api/invite. It writes the result back into the shared state and then logs a
 * share event.
 */
package live.lifedice.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.Cast
import live.lifedice.app.data.CastReading
import live.lifedice.app.data.InviteResponse
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session

internal suspend fun shareCastCard(
    session: Session,
    en: Boolean,
    reading: CastReading,
    cast: Cast,
    ctx: Context,
    inviteCode: MutableState<String?>,
) {
    // Any request or decode failure gives null; a null code is stored, so the next call fetches
    // again.
    val code = inviteCode.value ?: try {
        Net.json.decodeFromString(
            InviteResponse.serializer(),
            Net.requestRaw("/api/invite", "GET", null, session.authToken),
        ).code
    } catch (e: Exception) { null }
    inviteCode.value = code
    // An empty code is treated like a missing one and gives the bare link.
    val link = if (!code.isNullOrEmpty()) "https://share.example/?invite=$code" else "https://share.example"
    // Missing tian, di or ren values print as empty, e.g. "a//c".
    val shareText = if (en) {
        "“${stripH(reading.poem)}”\n— ${todayCN()} · ${cast.tian ?: ""}/${cast.di ?: ""}/${cast.ren ?: ""}\nCast yours: $link"
    } else {
        "「${stripH(reading.poem)}」\n—— ${todayCN()} · 问骰 · ${cast.tian ?: ""}/${cast.di ?: ""}/${cast.ren ?: ""}\n掷一卦你的:$link"
    }
    ctx.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            },
            if (en) "Share today’s card" else "晒出今日一签",
        ),
    )
    Analytics.track("v2_share_card", "cast")
}
