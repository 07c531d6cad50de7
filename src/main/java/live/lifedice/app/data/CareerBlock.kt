package live.lifedice.app.data

import kotlinx.serialization.Serializable

// 事业方向块
@Serializable
data class CareerBlock(
    val direction: String? = null,
    val desc: String? = null,
    val style: String? = null,
    val bestAge: String? = null,
    val luckyAdvice: String? = null,
)
