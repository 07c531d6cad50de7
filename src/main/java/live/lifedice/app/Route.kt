/*
 * Enumerates five fixed route values, whose ordinals follow declaration order.
 */
package live.lifedice.app

enum class Route { Landing, Login, Register, Birthday, Home }
