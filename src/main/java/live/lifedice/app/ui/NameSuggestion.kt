package live.lifedice.app.ui

import kotlinx.serialization.Serializable

// 起名记录项
@Serializable
data class NameSuggestion(val name: String? = null)
