/*
 * Serializable feedback note whose fields all default to null, so absent keys still decode.
 */
package live.lifedice.app.ui

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackNote(
    val id: Int? = null,
    val category: String? = null,
    val body: String? = null,
    val status: String? = null,
    val created_at: String? = null,
)
