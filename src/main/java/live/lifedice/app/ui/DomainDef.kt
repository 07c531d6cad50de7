package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/**
 * 领域定义。
 *
 * @property key 领域 key
 * @property hint 领域含义副标题
 * @property deep 领域图标卡的深色端
 */
data class DomainDef(
    val key: String,
    val name: String,
    val icon: String,
    val hint: String,
    val base: Color,
    val deep: Color,
    val seal: String
)
