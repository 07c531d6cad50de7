package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** A cast reading's mirror part; the app reads none of its fields. */
@Serializable
class CastMirror
