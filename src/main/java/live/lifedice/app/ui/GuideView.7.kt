package live.lifedice.app.ui

/**
 * The Codex — the GUIDE surface: the Contents shelf (tome rows), the Volume reader, the Veil card,
 * the Manifest rows, and the Seal-break overlay with its gold components.
 */
