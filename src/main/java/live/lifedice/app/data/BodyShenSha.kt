package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 身体神煞: the health report's yangren, taisui and qisha notes. */
@Serializable
data class BodyShenSha(
    val yangRen: String? = null,
    val yangRenInChart: Boolean? = null,
    val yangRenMeaning: String? = null,
    val taisuiZhi: String? = null,
    val taisuiMeaning: String? = null,
    val qishaWuxing: String? = null,
    val qishaInChart: Boolean? = null,
    val qishaMeaning: String? = null,
)
