package live.lifedice.app.ui

// ---- Dice ----

/** 骰子的一面：点数，以及中心、右、上三个方向的向量 */
internal class Face(val num: Int, val c: V3, val r: V3, val u: V3)

/** 3D vector of the dice drawing. */
internal class V3(val x: Float, val y: Float, val z: Float)
