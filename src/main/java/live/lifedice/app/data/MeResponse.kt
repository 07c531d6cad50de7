package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 当前用户响应: user + isMember.
 */
@Serializable
data class MeResponse(
    val user: AuthUser? = null,
    val isMember: Boolean? = null,
)
