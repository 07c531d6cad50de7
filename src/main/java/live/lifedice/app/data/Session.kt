package live.lifedice.app.data

/**
 * 版本比较工具：按 "." 分段逐段比较数字，无法解析或缺失的段按 0 处理。
 *
 * 判定: a < b → true；a == b 或 a > b → false。
 */
fun versionLessThan(a: String, b: String): Boolean {
    val na = a.split(".").map { it.toIntOrNull() ?: 0 }
    val nb = b.split(".").map { it.toIntOrNull() ?: 0 }
    // The shorter version is padded with zeros, so "1.2" equals "1.2.0" and returns false.
    val max = maxOf(na.size, nb.size)
    for (i in 0 until max) {
        val x = na.getOrElse(i) { 0 }
        val y = nb.getOrElse(i) { 0 }
        if (x != y) return x < y
    }
    return false
}
