/*
 * Holds one member bond as a serializable record with a nested BondEffect; every field defaults to
 * null, so absent keys still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberBond(
    val key: String? = null,      // 成员代号
    val name: String? = null,     // 显示名
    val icon: String? = null,
    val tier: String? = null,     // 绑定强度
    val weight: Int? = null,      // 权重
    val desc: String? = null,     // 羁绊描述
    val effect: BondEffect? = null,
    val bonus: String? = null
)
