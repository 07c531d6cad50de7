/*
 * A closed set of sixteen glyph kinds, with ordinals in declaration order.
 */
package live.lifedice.app.ui

internal enum class SkyGlyphKind {
    Check, Close, ChevronRight, ArrowRight, ArrowDownCircle, ArrowUpForward, Warn,
    Megaphone, Link, Refresh, Book, Spark, Calendar, Flag, People, Die,
}
