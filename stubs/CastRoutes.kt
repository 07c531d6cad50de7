// Stand-in for the app's server, used by the tests and the start command: today's cast (three dice
// walked over the six palaces, read for each domain), computed by plain arithmetic from the chart,
// the asked domain and the moment (no fate logic; not the real reading).
//
// Rules: one cast per user a day (China time). Without "membership" a user gets one cast ever (the
// trial; a later one answers 403) and reads only the domain asked; the others come back locked.
// A test may mark a user's trial as used on an earlier day: server.state(CAST_TRIALS) { mutableSetOf<Int>() } += user id.
package live.lifedice.app.stubs

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.random.Random
import live.lifedice.app.data.Cast
import live.lifedice.app.data.CastGuide
import live.lifedice.app.data.CastPath
import live.lifedice.app.data.CastReading
import live.lifedice.app.data.CastResponse
import live.lifedice.app.data.PalaceInfo
import live.lifedice.app.data.Seal

const val CAST_TRIALS = "castTrials"

private val PALACES = listOf("大安", "留连", "速喜", "赤口", "小吉", "空亡")
private val PALACE_KEYS = listOf("安稳 · 守成", "迟滞 · 纠缠", "喜讯 · 速成", "口舌 · 争执", "小利 · 和合", "落空 · 虚耗")
private val PALACE_BRIEF = listOf("身安事稳,守则有成。", "事多拖延,宜缓不宜急。", "消息将至,快则有喜。",
    "言多易失,慎防口角。", "小有所得,和气生财。", "所求难成,先放一放。")
private val TONES = listOf("吉", "平", "吉", "凶", "吉", "凶")
private val POEM_HEAD = listOf("山静云自闲", "雨细路还长", "风来花信早", "灯前话莫多", "溪小水长流", "月落空庭里")
private val POEM_TAIL = listOf("守得一身安", "且待雨晴时", "喜鹊报檐前", "留声待明朝", "涓涓也入川", "明日再看天")
private val ACTIONS = listOf("把手头的事做稳", "拖着的事今天只推一步", "有消息就立刻回", "少说一句,多听一句",
    "请身边人喝杯茶", "今日不做大决定")

/** key → name, icon, guide volume. */
private val DOMAINS = mapOf(
    "career" to Triple("事业", "⚔", "destiny"), "wealth" to Triple("财运", "◆", "prosperity"),
    "love" to Triple("情感", "♥", "love"), "health" to Triple("健康", "✚", "health"), "wisdom" to Triple("智慧", "✦", "destiny"),
)

private class StoredCast(val day: LocalDate, val time: String, val cast: Cast)

private fun now() = LocalDateTime.now(ZoneId.of("Asia/Shanghai"))

private fun seal(i: Int) = Seal(PALACES[i].take(1), TONES[i], "${PALACES[i]} · ${TONES[i]}")

/** Tian counts d1 palaces from 大安; di counts d2 on from tian, ren d3 on from di (the start counts as one). */
private fun castOf(dice: List<Int>, domain: String): Cast {
    val (d1, d2, d3) = dice
    val tian = List(d1) { it % 6 }
    val di = List(d2) { (tian.last() + it) % 6 }
    val ren = List(d3) { (di.last() + it) % 6 }
    val triple = d1 == d2 && d2 == d3
    return Cast(d1, d2, d3, PALACES[tian.last()], PALACES[di.last()], PALACES[ren.last()], CastPath(tian, di, ren),
        triple, if (triple) "三骰同点 · 天地人一气" else null, seal(ren.last()), seal(tian.last()), seal(di.last()), domain)
}

private fun readingOf(u: StubUser, c: Cast, key: String, time: String): CastReading {
    val b = u.birth!!
    val (name, icon, vol) = DOMAINS.getValue(key)
    val t = c.path!!.tian!!.last(); val d = c.path.di!!.last(); val r = c.path.ren!!.last()
    val score = (b.year + b.month * 7 + b.day * 13 + b.hour * 3 + DOMAINS.keys.indexOf(key) * 17 + t * 5 + d * 3 + r) % 100
    return CastReading(
        domain = key, domainName = name, domainIcon = icon, domainSeal = seal(r),
        tianLine = "天盘落「${PALACES[t]}」:${name}之势${PALACE_KEYS[t]}。",
        diLine = "地盘落「${PALACES[d]}」:${b.month}月所生,${name}根基得分 $score。",
        renText = "人盘落「${PALACES[r]}」:$time 问$name,${PALACE_BRIEF[r]}",
        advice = if (TONES[r] == "凶") "宜守不宜进" else if (score >= 50) "宜进" else "可小步试探",
        poem = "${POEM_HEAD[t]},${POEM_TAIL[r]}。",
        action = "今日$name:${ACTIONS[r]}。",
        guide = CastGuide(vol, "${name}卷", "想看${name}的长线?翻开指南。"),
    )
}

private fun responseOf(server: StubServer, u: StubUser, stored: StoredCast?, fresh: Boolean): CastResponse {
    val member = "membership" in u.grants
    val c = stored?.cast
    val readable = if (member) DOMAINS.keys.toList() else listOfNotNull(c?.domain)
    return CastResponse(
        cast = c,
        readings = c?.let { readable.map { k -> readingOf(u, c, k, stored.time) } },
        palaceInfo = PALACES.indices.associate { PALACES[it] to PalaceInfo(PALACE_KEYS[it], PALACE_BRIEF[it]) },
        isMember = member,
        lockedDomains = DOMAINS.keys.filter { it !in readable },
        disclaimer = "仅供娱乐,不作决策依据。",
        fresh = fresh,
        trialUsed = u.id in server.state(CAST_TRIALS) { mutableSetOf<Int>() },
    )
}

internal fun installCastRoutes() {
    StubServer.route("GET", "/api/cast") { call ->
        val u = call.requireUser()
        if (u.birth == null) return@route call.okAs(CastResponse(needChart = true))
        val stored = call.server.state("casts") { mutableMapOf<Int, StoredCast>() }[u.id]?.takeIf { it.day == now().toLocalDate() }
        call.okAs(responseOf(call.server, u, stored, fresh = false))
    }
    StubServer.route("POST", "/api/cast") { call ->
        val u = call.requireUser()
        val b = u.birth ?: return@route call.okAs(CastResponse(needChart = true))
        val domain = call.str("domain")?.takeIf { it in DOMAINS } ?: call.fail(400, "Unknown domain")
        val mode = call.str("mode")?.takeIf { it == "dice" || it == "hour" } ?: call.fail(400, "Unknown mode")
        val casts = call.server.state("casts") { mutableMapOf<Int, StoredCast>() }
        val trials = call.server.state(CAST_TRIALS) { mutableSetOf<Int>() }
        val at = now()
        if (casts[u.id]?.day == at.toLocalDate()) call.fail(409, "Today's cast is already made")
        if ("membership" !in u.grants && u.id in trials) call.fail(403, "Your free cast is used — unlock to cast every day")
        // "hour" counts the moment's month, day and double-hour; "dice" throws, seeded by the chart, the domain and the moment.
        val dice = if (mode == "hour") listOf(at.monthValue, at.dayOfMonth, (at.hour + 1) / 2 % 12 + 1).map { (it - 1) % 6 + 1 }
        else Random(b.year * 372 + b.month * 31 + b.day + b.hour * 7 + domain.hashCode() + at.toString().hashCode()).let { rnd -> List(3) { 1 + rnd.nextInt(6) } }
        val stored = StoredCast(at.toLocalDate(), "%02d:%02d".format(at.hour, at.minute), castOf(dice, domain))
        casts[u.id] = stored
        trials += u.id
        call.okAs(responseOf(call.server, u, stored, fresh = true))
    }
}
