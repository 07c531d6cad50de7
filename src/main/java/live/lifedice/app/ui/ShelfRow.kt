package live.lifedice.app.ui

/** One shelf row: a single volume with its price. */
private data class ShelfRow(val sku: String, val volKey: String, val price: String)
