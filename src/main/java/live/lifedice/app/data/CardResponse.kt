package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Full character card response.
 */
@Serializable
data class CardResponse(
    val characterName: String? = null,
    val characterType: String? = null,
    val classInfo: ClassInfo? = null,
    val currentPhase: CardPhase? = null,
    val stats: CardStats? = null,
    val seasonBonus: SeasonBonus? = null,
    val oneLiner: String? = null,
    val biographyV2: BiographyV2? = null,
    val biography: BiographyV1? = null,
    val domains: Domains? = null,
    val talentsV2: List<TalentV2>? = null,
    val skillsV2: List<SkillV2>? = null,
    val unlockedDebuffsV2: List<DebuffV2>? = null,
    val dalian: Dalian? = null,
    val annualEvent: AnnualEvent? = null,
    val bondInfo: BondInfo? = null,
) {
    /**
     * Class name from classInfo, or null when there is none.
     */
    fun getClassName(): String? = classInfo?.className
}
