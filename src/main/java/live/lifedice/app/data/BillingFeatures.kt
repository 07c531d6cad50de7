/*
 * Carries optional billing feature flags as a serializable value, where each flag stays null
 * unless it is set.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a null default, each key is optional when decoding.
 */
@Serializable
data class BillingFeatures(
    val guide_plus: Boolean? = null,
    val bond_rewards: Boolean? = null,
    val membership: Boolean? = null,
    val vol_prosperity: Boolean? = null,
    val vol_love: Boolean? = null,
    val vol_health: Boolean? = null,
    val vol_destiny: Boolean? = null,
)
