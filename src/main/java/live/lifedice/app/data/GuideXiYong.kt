package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** The prosperity report's favourable elements; the app reads none of its fields. */
@Serializable
class GuideXiYong
