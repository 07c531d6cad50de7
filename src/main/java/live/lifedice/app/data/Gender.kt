/*
 * Fixed two-value gender enum; FriendSearchResult keeps gender as a nullable String rather than
 * this type.
 */
package live.lifedice.app.data

enum class Gender { Male, Female }
