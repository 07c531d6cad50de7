package live.lifedice.app.data

/**
 * 判断是否可访问指定脉络：Guide+ 全部放行，其余按对应 feature 判断；
 * "calendar" 依赖 membership，未知 volId 一律不可访问。
 */
fun BillingMe.volAccess(volId: String): Boolean {
    // 1. Guide+ 放行全部脉络
    if (features?.guide_plus == true) return true
    // 2. 其余按各自 feature 判断
    return when (volId) {
        "love" -> features?.vol_love == true
        "calendar" -> features?.membership == true
        "destiny" -> features?.vol_destiny == true
        "prosperity" -> features?.vol_prosperity == true
        "health" -> features?.vol_health == true
        else -> false
    }
}

/**
 * Membership or Guide+ grants member access; a null features object or null flag counts as false,
 * so missing billing data denies access.
 */
val BillingMe.memberAccess: Boolean
    get() = features?.membership == true || features?.guide_plus == true

/** 取会员到期时间：优先 membership，其次 guide_plus */
val BillingMe.memberExpiry: Double?
    get() = expiry?.membership ?: expiry?.guide_plus
