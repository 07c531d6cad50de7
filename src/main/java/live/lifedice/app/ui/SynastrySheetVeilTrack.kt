/*
 * Reads member once when called, so a later change to member fires no further event.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Analytics

/**
 * 合盘 veil 曝光记分：非会员时记一次 `v2_bond_veil_view`。
 */
internal suspend fun synastrySheetVeilTrack(member: MutableState<Boolean>) {
    if (!member.value) Analytics.track("v2_bond_veil_view", "bonds_synastry")
}
