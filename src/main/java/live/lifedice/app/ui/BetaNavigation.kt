/*
 * Classifies URLs for the embedded beta web view: whether a URL is on the first-party origin,
 * whether it is a checkout page, and whether a custom-scheme link is an app command. Every check
 * parses through one helper, so null or malformed input never matches.
 */
package live.lifedice.app.ui

import java.net.URI

object BetaNavigation {
    const val ORIGIN = "https://portal.example"
    const val START = "$ORIGIN/beta?app=android"

    /**
     * Null input and any string the URI constructor rejects both give null.
     */
    private fun uri(value: String?): URI? =
        if (value != null) {
            try {
                URI(value)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

    fun isFirstParty(value: String?): Boolean {
        val uri = uri(value) ?: return false
        // Port -1 means no port was written, and 443 is the explicit https default; any user info
        // rejects the URL.
        return uri.scheme == "https" && uri.host == "portal.example" &&
            uri.userInfo == null && (uri.port == -1 || uri.port == 443)
    }

    fun isCheckout(value: String?): Boolean {
        val uri = uri(value) ?: return false
        return uri.scheme == "https" && uri.host in setOf("checkout.stripe.com", "buy.stripe.com") &&
            uri.userInfo == null && (uri.port == -1 || uri.port == 443)
    }

    data class Command(val action: String, val locale: String? = null)

    fun command(currentUrl: String?, target: String?, mainFrame: Boolean): Command? {
        if (!mainFrame || !isFirstParty(currentUrl)) return null
        val uri = uri(target) ?: return null
        if (uri.scheme != "lifedice-beta" || uri.userInfo != null || uri.port != -1) return null
        return when (uri.host) {
            "logout" -> Command("logout")
            "locale" -> when (uri.rawQuery) {
                "value=en" -> Command("locale", "en")
                "value=zh" -> Command("locale", "zh")
                else -> null
            }
            else -> null
        }
    }
}
