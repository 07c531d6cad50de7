// Stand-in for the app's server, used by the tests and the start command: config, update info,
// accounts, name suggestions, tracking, billing, redeem and the account's character (reset, rename).
package live.lifedice.app.stubs

import java.time.Instant
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import live.lifedice.app.data.AuthResponse
import live.lifedice.app.data.AuthUser
import live.lifedice.app.data.BillingFeatures
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CharacterMe
import live.lifedice.app.data.CharacterMeResponse
import live.lifedice.app.data.MeResponse
import live.lifedice.app.data.OkResponse

fun authUser(u: StubUser): AuthUser {
    val cls = classOf(u)
    return AuthUser(u.id, u.displayName, if (u.birth != null) u.characterName else null, cls?.zh)
}

private val EN_SYLLABLES = listOf("ar", "bel", "cor", "da", "el", "fin", "gal", "is", "ka", "lor", "mi", "nor", "ra", "sel", "tha", "vyn", "wen", "yl")
private val ZH_SYLLABLES = listOf("云", "星", "月", "风", "林", "青", "白", "墨", "山", "川", "霜", "雪", "夜", "晴", "岚", "竹", "溪", "言", "舟", "远")

/** A name of two or three syllables picked by [rnd] from the locale's list. */
fun nameFrom(locale: String, rnd: Random): String {
    val list = if (locale == "en") EN_SYLLABLES else ZH_SYLLABLES
    val n = 2 + rnd.nextInt(2)
    val s = (1..n).joinToString("") { list[rnd.nextInt(list.size)] }
    return if (locale == "en") s.replaceFirstChar { it.uppercase() } else s
}

internal fun installCoreRoutes() {
    StubServer.route("GET", "/api/app/config") { call ->
        call.ok(JsonObject(call.server.settings().filterKeys { it != "latest" }))
    }
    StubServer.route("GET", "/downloads/latest.json") { call ->
        call.ok(call.server.settings()["latest"] as? JsonObject ?: JsonObject(emptyMap()))
    }

    StubServer.route("POST", "/api/auth/register") { call ->
        val identifier = call.str("identifier")?.trim().orEmpty()
        val password = call.str("password").orEmpty()
        if (identifier.isEmpty()) call.fail(400, "Enter an email or phone number")
        if (password.length < 8) call.fail(400, "Password needs at least 8 characters")
        if (call.server.userByIdentifier(identifier) != null) call.fail(409, "This account is already registered")
        val u = call.server.addUser(identifier, password, call.str("displayName")?.trim()?.ifEmpty { null })
        u.inviteCode = call.str("inviteCode")
        call.okAs(AuthResponse(true, call.server.newToken(u), authUser(u)))
    }
    StubServer.route("POST", "/api/auth/login") { call ->
        val u = call.server.userByIdentifier(call.str("identifier").orEmpty())
        if (u == null || u.password != call.str("password")) call.fail(401, "Wrong account or password")
        call.okAs(AuthResponse(true, call.server.newToken(u), authUser(u)))
    }
    StubServer.route("GET", "/api/auth/me") { call ->
        val u = call.requireUser()
        call.okAs(MeResponse(authUser(u), "membership" in u.grants || "guide_plus" in u.grants))
    }
    StubServer.route("POST", "/api/auth/delete-account") { call ->
        val u = call.requireUser()
        if (call.str("confirm") != "DELETE") call.fail(400, "Confirm with DELETE")
        call.server.deleteUser(u)
        call.okAs(OkResponse(ok = true))
    }

    StubServer.route("GET", "/api/name/suggest") { call ->
        val locale = if (call.query["locale"] == "en") "en" else "zh"
        val lastSuggested = call.server.state("lastSuggestedName") { mutableMapOf<String, String>() }
        var name: String
        do name = nameFrom(locale, Random) while (name == lastSuggested[locale])
        lastSuggested[locale] = name
        call.ok(buildJsonObject { put("name", name) })
    }

    StubServer.route("POST", "/api/track") { call ->
        val events = call.body["events"] as? JsonArray ?: call.fail(400, "events must be a list")
        events.forEach { e -> (e as? JsonObject)?.let { call.server.recordEvent(it) } }
        call.ok(buildJsonObject { put("ok", true) })
    }

    StubServer.route("GET", "/api/billing/me") { call ->
        val g = call.requireUser().grants
        val f = BillingFeatures(
            guide_plus = "guide_plus" in g, bond_rewards = "bond_rewards" in g, membership = "membership" in g,
            vol_prosperity = "vol_prosperity" in g, vol_love = "vol_love" in g, vol_health = "vol_health" in g,
            vol_destiny = "vol_destiny" in g,
        )
        call.okAs(BillingMe(loggedIn = true, features = f, expiry = null))
    }
    for (path in listOf("/api/redeem-code", "/api/redeem")) {
        StubServer.route("POST", path) { call ->
            call.requireUser()
            call.fail(400, "Invalid or expired code")
        }
    }

    StubServer.route("GET", "/api/character/me") { call ->
        val u = call.requireUser()
        val b = u.birth ?: return@route call.okAs(CharacterMeResponse(null))
        val cls = classOf(u)
        call.okAs(CharacterMeResponse(CharacterMe(
            id = u.id, name = u.characterName, className = cls?.zh, classNameEn = cls?.en,
            birthInfo = "%04d-%02d-%02d %02d:%02d".format(b.year, b.month, b.day, b.hour, b.minute),
            solarYear = b.year, solarMonth = b.month, solarDay = b.day, solarHour = b.hour,
            lateZi = b.hour == 23, gender = b.gender, createdAt = u.chartCreatedAt,
        )))
    }
    StubServer.route("POST", "/api/character/reset") { call ->
        val u = call.requireUser()
        u.birth = null; u.characterName = null; u.chartCreatedAt = null
        call.okAs(OkResponse(ok = true))
    }
    StubServer.route("POST", "/api/character/rename") { call ->
        val u = call.requireUser()
        u.characterName = call.str("name")?.trim()?.ifEmpty { null } ?: call.fail(400, "Enter a name")
        call.okAs(OkResponse(ok = true))
    }
}

/** POST /api/cards: birth fields store a chart; {} answers the stored chart's card or null. */
internal fun installCardRoutes() {
    StubServer.route("POST", "/api/cards") { call ->
        val u = call.requireUser()
        if (call.str("year") != null) {
            fun num(key: String, range: IntRange, default: Int? = null): Int =
                (call.str(key)?.toIntOrNull() ?: default)?.takeIf { it in range } ?: call.fail(400, "Invalid $key")
            val year = num("year", 1900..2100); val month = num("month", 1..12)
            val day = num("day", 1..java.time.YearMonth.of(year, month).lengthOfMonth())
            val gender = call.str("gender")?.takeIf { it == "male" || it == "female" } ?: call.fail(400, "Invalid gender")
            u.birth = Birth(year, month, day, num("hour", 0..23), num("minute", 0..59, 0), gender)
            u.characterName = call.str("characterName")?.trim()?.ifEmpty { null } ?: u.characterName ?: u.displayName
                ?: nameFrom("zh", Random(year * 10000 + month * 100 + day))
            call.str("inviteCode")?.let { u.inviteCode = it }
            u.chartCreatedAt = Instant.now().toString()
        }
        val card = cardFor(u)
        if (card == null) call.answer(200, JsonNull.toString()) else call.okAs(card)
    }
}
