/*
 * Packs the arguments for loadDeep into a suspend function object shaped like a coroutine block,
 * so it can be passed wherever a CoroutineScope lambda is expected.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.Session
import live.lifedice.app.data.XiangchuResponse

/** Coroutine body that loads the detailed synastry data for a friend. */
internal class DeepLoader(
    private val fid: Int?,
    private val session: Session,
    private val member: MutableState<Boolean>,
    private val loadingDeep: MutableState<Boolean>,
    private val detail: MutableState<XiangchuResponse?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused; the captured friend id, session and three states go
        // straight to loadDeep.
        loadDeep(fid, session, member, loadingDeep, detail)
    }

}
