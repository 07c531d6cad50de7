package live.lifedice.app.ui

import kotlinx.serialization.Serializable

/** Redeem reply: the unlocked volume, or null for a full unlock. */
@Serializable
data class RedeemRes(val vol_key: String? = null)
