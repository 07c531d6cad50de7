/*
 * A serializable record for one cast, with every field nullable and defaulting to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Because each property has a default, decoding with kotlinx.serialization accepts input without
 * that field and leaves it null.
 */
@Serializable
data class Cast(
  val d1: Int? = null,
  val d2: Int? = null,
  val d3: Int? = null,
  val tian: String? = null,
  val di: String? = null,
  val ren: String? = null,
  val path: CastPath? = null,
  val triple: Boolean? = null,
  val tripleLine: String? = null,
  val seal: Seal? = null,
  val tianSeal: Seal? = null,
  val diSeal: Seal? = null,
  val domain: String? = null,
)
