package live.lifedice.app.data

/**
 * Locale/language checker based on Session.localeState.
 */
object L {
    /**
     * Check if current locale is English.
     */
    val en: Boolean
        get() = Session.localeState.value == "en"
}
