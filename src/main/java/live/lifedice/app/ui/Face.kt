package live.lifedice.app.ui

// ---- Dice ----

/** サイコロの面：目の数と、中心・右・上方向のベクトル */
internal class Face(val num: Int, val c: V3, val r: V3, val u: V3)
