package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** One of the top bonds across all users; the app reads none of its fields. */
@Serializable
class GlobalBond
