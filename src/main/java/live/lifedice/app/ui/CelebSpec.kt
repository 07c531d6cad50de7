package live.lifedice.app.ui

/**
 * Only dest and loot may be null; the four text fields are required.
 */
private data class CelebSpec(val glyph: String, val title: String, val subtitle: String, val cta: String, val dest: String?, val loot: String?)
