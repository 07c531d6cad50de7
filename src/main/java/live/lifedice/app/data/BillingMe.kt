/*
 * Serializable billing state; each field defaults to null, so omitted keys still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BillingMe(
  val loggedIn: Boolean? = null,
  val features: BillingFeatures? = null,
  val expiry: BillingExpiry? = null,
)
