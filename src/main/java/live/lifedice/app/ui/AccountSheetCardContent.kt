/*
 * Renders the account block of a settings card as a composable over a ColumnScope, picking a
 * member or non-member layout from flags fixed at construction. Every label switches between
 * English and Chinese on the en flag. Taps only set shared MutableState flags (paywall, redeeming)
 * for the caller to act on. billingState is read at each composition to show owned volumes.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.BillingMe
import live.lifedice.app.ui.theme.LD

/**
 * As a function type, an instance can be passed wherever ColumnScope content is expected; the
 * three state holders are read or written only when it runs.
 */
internal class AccountSheetCardContent(
    private val isMember: Boolean,
    private val en: Boolean,
    private val expiryLabel: String?,
    private val legacyAll: Boolean,
    private val billingState: MutableState<BillingMe?>,
    private val acctPaywallState: MutableState<Boolean>,
    private val redeemingState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(settingsCard: ColumnScope) {
        if (isMember) {
            // The expiry part is added only when expiryLabel is non-null, giving "Active ·
            // <label>"; with null it stays "Active".
            RowKV(if (en) "Annual membership" else "年费会员",
                  (if (en) "Active" else "已开通") +
                            (expiryLabel?.let { " · $it" } ?: ""),
                  true)
            Text(if (legacyAll) (if (en) "Legacy full pass — all scrolls & membership perks included." else "旧版全包会员 —— 全部卷册与会员权益已含。")
                           else (if (en) "Wheel of Fortune · daily quest guidance · deep bond readings." else "命运之轮 · 每日副本专业建议 · 羁绊深度合盘。"),
                 fontSize = 12.sp, color = LD.inkMute)
            // A legacy full pass already covers every volume, so the owned-volumes row is skipped.
            if (!legacyAll) OwnedVolsRow(billingState.value)
        } else {
            Text(if (en) "Membership: monthly fortune · daily guidance · deep bonds. Scrolls: one-time, yours for life."
                          else "会员:流月 · 每日建议 · 羁绊深度;指南四卷:单卷买断终身可读。",
                 fontSize = 13.sp, color = LD.inkSoft, lineHeight = 20.sp)
            RowAction(if (en) "Unlock content" else "解锁内容", if (en) "Upgrade" else "升级", LD.cinnabar) { acctPaywallState.value = true }
            OwnedVolsRow(billingState.value)
            RowAction(if (en) "🎟 Have an activation code?" else "🎟 有激活码?", if (en) "Redeem" else "兑换", LD.jadeInk) { redeemingState.value = true }
        }
        Text(
            if (en) "Purchases follow your account — buy on the web, then sign in here with the same account and access activates automatically"
            else "已购权益随账号走 —— 在网页购买后,用同一账号登录即自动生效",
            fontSize = 11.sp,
            color = LD.inkMute,
            lineHeight = 16.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
