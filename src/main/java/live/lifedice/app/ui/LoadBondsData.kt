/*
 * Runs four authenticated GET requests one after another and writes each result into the caller's
 * Compose state holders. Each request has its own fallback: null analysis, an empty friend list,
 * an unseen count of zero or a null invite code. So one failed call does not stop the rest. The
 * loading and revealed flags change only after every request has finished.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import live.lifedice.app.data.BondFriend
import live.lifedice.app.data.BondsAnalysis
import live.lifedice.app.data.BondsFriendsResponse
import live.lifedice.app.data.InviteResponse
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.UnseenCount

internal suspend fun loadBondsData(
    session: Session,
    analysisState: MutableState<BondsAnalysis?>,
    friendsState: MutableState<List<BondFriend>>,
    unseenReqState: MutableIntState,
    inviteCodeState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    revealedState: MutableState<Boolean>
) {
    // Any exception, such as a network or parse failure, leaves the analysis null.
    analysisState.value =
        try {
            Net.requestAs<BondsAnalysis>(
                "/api/bonds/analysis",
                "GET",
                null,
                session.authToken
            )
        } catch (e: Exception) {
            null
        }
    // If the response's friends field is null, the result is also an empty list.
    friendsState.value =
        try {
            Net.requestAs<BondsFriendsResponse>(
                "/api/friends",
                "GET",
                null,
                session.authToken
            ).friends ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    unseenReqState.intValue =
        try {
            Net.requestAs<UnseenCount>(
                "/api/friends/requests/count",
                "GET",
                null,
                session.authToken
            ).unseen ?: 0
        } catch (e: Exception) {
            0
        }
    // Only fetch an invite code when none is cached yet
    if (inviteCodeState.value == null) {
        // A failed fetch leaves the code null, so the next load tries again.
        inviteCodeState.value = try {
            Net.requestAs<InviteResponse>(
                "/api/invite",
                "GET",
                null,
                session.authToken
            ).code
        } catch (e: Exception) {
            null
        }
    }
    // These are set last, so loading ends only after every state above has been written.
    loadingState.value = false
    revealedState.value = true
}
