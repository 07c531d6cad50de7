package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** A bond's effect badge. */
@Serializable
data class BondEffect(val icon: String? = null, val label: String? = null)
