package live.lifedice.app.ui

/** One face: its number + the face plane (center point c, right axis r, up axis u) + outward normal n in ROTATED space. */
internal class RotatedFace(val num: Int, val c: V3, val r: V3, val u: V3, val n: V3)
