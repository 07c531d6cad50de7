package live.lifedice.app.ui

/** Hero 区显示的短句：标签、数值、句子与符号。 */
data class HeroPhrase(val label: String, val v: Int, val phrase: String, val sign: String)
