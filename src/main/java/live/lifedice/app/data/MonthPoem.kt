package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * A month's poem: optional title, lines and afterword.
 */
@Serializable
data class MonthPoem(
    val title: String? = null,
    val lines: List<String>? = null,
    val afterword: String? = null
)
