/*
 * Holds one character's profile and solar birth date and hour as a record that
 * kotlinx.serialization can encode and decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so payloads missing any key still decode, and callers must
 * null-check each field.
 */
@Serializable
data class CharacterMe(
    val id: Int? = null,
    val name: String? = null,
    val className: String? = null,
    val classNameEn: String? = null,
    val birthInfo: String? = null,
    val solarYear: Int? = null,
    val solarMonth: Int? = null,
    val solarDay: Int? = null,
    val solarHour: Int? = null,
    val lateZi: Boolean? = null,
    val gender: String? = null,
    val createdAt: String? = null,
)
