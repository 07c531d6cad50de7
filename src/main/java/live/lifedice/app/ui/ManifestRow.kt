package live.lifedice.app.ui

// 数据清单中的一行
sealed interface ManifestRow
