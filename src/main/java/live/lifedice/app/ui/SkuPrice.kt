package live.lifedice.app.ui

/** Fallback prices per SKU. Unknown volume keys fall back to the membership price. */
internal object SkuPrice {
    const val MEMBERSHIP = "$19.99"
    const val VOL_HEALTH = "$4.99"; const val VOL_LOVE = "$9.99"; const val VOL_DESTINY = "$6.99"; const val VOL_PROSPERITY = "$9.99"
    const val ALL_ACCESS = "$49.99"
    /**
     * Membership plus the four volumes: 19.99 + 4.99 + 9.99 + 6.99 + 9.99 = 51.95.
     */
    const val SEPARATE_SUM = "$51.95"
    /**
     * Any other key, including an empty one, gets the membership price.
     */
    fun vol(volKey: String) = when (volKey) { "health" -> VOL_HEALTH; "love" -> VOL_LOVE; "destiny" -> VOL_DESTINY; "prosperity" -> VOL_PROSPERITY; else -> MEMBERSHIP }
}
