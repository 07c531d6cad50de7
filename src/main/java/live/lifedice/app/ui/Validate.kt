package live.lifedice.app.ui

/** Client-side identifier check: email or phone number. Returns an error message, or null when valid. */
fun validateIdentifier(s: String): String? {
    val v = s.trim()
    if (v.isEmpty()) return "请填写账号"
    return if (v.contains("@")) {
        if (v.matches(Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))) null else "邮箱格式不正确(示例:you@example.com)"
    } else {
        // Spaces and hyphens are dropped first, so "138-1234-5678" passes.
        val n = v.replace(" ", "").replace("-", "")
        // Mainland 11-digit, OR + then a country code (1-3 digits) and a further 6-14 digits.
        return if (n.matches(Regex("^1[3-9]\\d{9}$")) || n.matches(Regex("^\\+\\d{1,3}\\d{6,14}$"))) null else "手机号格式不正确(中国 11 位,国际号带 +国家码)"
    }
}

/** Identifier error in the user's language: `en` = app is in English, otherwise the Chinese message is returned. */
fun identifierError(s: String, en: Boolean): String? {
    // The English text is picked by matching words in the Chinese message, so rewording those
    // messages changes the translation.
    val cn = validateIdentifier(s) ?: return null
    if (!en) return cn
    return when {
        cn.contains("请填写") -> "Enter your email or phone number"
        cn.contains("邮箱") -> "That email doesn't look right (e.g. you@example.com)"
        else -> "That phone number doesn't look right (11 digits for CN, or +country code for international)"
    }
}
