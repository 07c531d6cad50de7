package live.lifedice.app.ui

/** 待展开的卷标识。 */
object GuidePending {
    /**
     * null means no volume waits to open; open() sets it.
     */
    var openVol: String? = null
    /** 从 sealSeen 收回该卷,并挂上 openVol。 */
    fun open(volKey: String) {
        sealSeen.remove(volKey)
        openVol = volKey
    }
}
