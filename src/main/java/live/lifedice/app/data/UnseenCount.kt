/*
 * Wraps a single optional unseen count, which is null when the field is missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable data class UnseenCount(val unseen: Int? = null)
