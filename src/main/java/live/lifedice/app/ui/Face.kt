package live.lifedice.app.ui

// ---- Dice ----

/** サイコロの面：目の数と、中心・右・上方向のベクトル */
internal class Face(val num: Int, val c: V3, val r: V3, val u: V3)

/** 3D vector of the dice drawing. */
internal class V3(val x: Float, val y: Float, val z: Float)
