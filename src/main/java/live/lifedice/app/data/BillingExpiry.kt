package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 직렬화 형태: { "guide_plus": double?, "membership": double? } */
@Serializable
data class BillingExpiry(val guide_plus: Double? = null, val membership: Double? = null)
