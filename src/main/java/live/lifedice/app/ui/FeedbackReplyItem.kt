/*
 * Serializable reply record; every field defaults to null, and created_at decodes as a number.
 */
package live.lifedice.app.ui

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackReplyItem(
    val id: Int? = null,
    val body: String? = null,
    val is_admin: Int? = null,
    val created_at: Double? = null,
)
