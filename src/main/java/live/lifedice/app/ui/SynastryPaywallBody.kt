/*
 * Links the shared paywall sheet to the synastry screen's state holders. The string
 * "bonds_synastry" is passed to PaywallSheet along with the session, and the trailing lambda runs
 * after unlocking.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.Session
import live.lifedice.app.data.XiangchuResponse

/**
 * 合盘 paywall sheet 的内容：解锁后关闭 paywall、标记为会员、通知 `onChanged`，
 * 再在 `scope` 中重新加载深度解读。
 */
internal class SynastryPaywallBody(
    private val session: Session,
    private val onChanged: () -> Unit,
    private val scope: CoroutineScope,
    private val fid: Int?,
    private val paywallOpen: MutableState<Boolean>,
    private val member: MutableState<Boolean>,
    private val loadingDeep: MutableState<Boolean>,
    private val detail: MutableState<XiangchuResponse?>,
) {
    @Composable
    operator fun invoke() {
        PaywallSheet(session, "bonds_synastry") {
            // member is set to true before the launch, so loadDeep receives the holder already
            // marked as a member.
            paywallOpen.value = false; member.value = true
            onChanged()
            // fid is passed on unchanged, even when null.
            scope.launch { loadDeep(fid, session, member, loadingDeep, detail) }
        }
    }
}
