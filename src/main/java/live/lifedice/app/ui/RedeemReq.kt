package live.lifedice.app.ui

import kotlinx.serialization.Serializable

/** POST /api/redeem-code body. */
@Serializable
data class RedeemReq(val code: String)
