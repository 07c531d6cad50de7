package live.lifedice.app.ui

import kotlinx.serialization.Serializable

// 反馈列表
@Serializable
data class MyFeedbacksResponse(val feedbacks: List<FeedbackThread>? = null, val unreadCount: Int? = null)
