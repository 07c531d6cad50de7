package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** The love report's shensha; the app reads none of its fields. */
@Serializable
class LoveShenSha
