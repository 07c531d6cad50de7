/*
 * Holds the decoded dungeon reply; every field is optional and null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable data class DungeonResponse(
  val ok: Boolean? = null,
  val dungeon: Dungeon? = null,
  val isMember: Boolean? = null,
  val checkin: Checkin? = null,
  val taskSelection: TaskSelection? = null
)
