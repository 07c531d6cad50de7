/*
 * Serializable pairing of one feedback note with its replies.
 */
package live.lifedice.app.ui

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when either field is absent.
 */
@Serializable
data class FeedbackThread(
    val feedback: FeedbackNote? = null,
    val replies: List<FeedbackReplyItem>? = null
)
