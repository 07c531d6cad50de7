package live.lifedice.app.data

/**
 * API failure carrying a status code and the server's message:
 *
 *   -1   no response at all
 *   5xx  server error
 */
class ApiException(
    val code: Int,
    val serverMessage: String,
) : Exception(serverMessage) {

    /** User-displayable message: the server's message if non-blank, otherwise
     *  a localized fallback chosen by code. */
    val userMessage: String
        get() {
            // A non-blank server message always wins, whatever the code; whitespace-only messages
            // fall through to the code-based fallback.
            if (serverMessage.isNotBlank()) return serverMessage
            // Any code other than -1 or 500..599 gets the generic text.
            return when (code) {
                -1 -> if (L.en) "Can’t connect — check your network and try again" else "网络连接失败,请检查网络后重试"
                in 500..599 -> if (L.en) "Something went wrong — please try again later" else "服务器开小差了,请稍后再试"
                else -> if (L.en) "Something went wrong — please try again later" else "出了点问题,请稍后重试"
            }
        }
}
