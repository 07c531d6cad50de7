package live.lifedice.app.ui

/**
 * These three values are the only filter states, visible within this file.
 */
private enum class BondFilter { All, Fav, Manual }
