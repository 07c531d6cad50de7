// Stand-in for the app's server, used by the tests and the start command: friends, friend requests,
// notes, favourites, manual bonds, compat readings and their history, the deep reading and "wanted"
// (invite codes are AccountRoutes'). Readings are plain arithmetic on the two people's birth data
// (not the real reading).
package live.lifedice.app.stubs

import java.time.Instant
import live.lifedice.app.data.AnalysisTopBond
import live.lifedice.app.data.BondFriend
import live.lifedice.app.data.BondsAnalysis
import live.lifedice.app.data.BondsFriendsResponse
import live.lifedice.app.data.BondsMe
import live.lifedice.app.data.CompatBond
import live.lifedice.app.data.CompatDeep
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.CompatHistoryResponse
import live.lifedice.app.data.CompatPersonality
import live.lifedice.app.data.CompatPillars
import live.lifedice.app.data.CompatResponse
import live.lifedice.app.data.DimCell
import live.lifedice.app.data.FourDim
import live.lifedice.app.data.FriendRequestItem
import live.lifedice.app.data.FriendRequestResult
import live.lifedice.app.data.FriendRequestsResponse
import live.lifedice.app.data.FriendRespondResult
import live.lifedice.app.data.FriendSearchResponse
import live.lifedice.app.data.FriendSearchResult
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.data.MemberBond
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.PersonPortrait
import live.lifedice.app.data.Personality
import live.lifedice.app.data.PillarSide
import live.lifedice.app.data.PublicBond
import live.lifedice.app.data.RankManual
import live.lifedice.app.data.RankingData
import live.lifedice.app.data.Retest
import live.lifedice.app.data.UnseenCount
import live.lifedice.app.data.WantedResponse
import live.lifedice.app.data.Xiangchu
import live.lifedice.app.data.XiangchuResponse

/** Compat readings a user without membership may take. */
const val FREE_COMPAT_READINGS = 3

/** What a user keeps about a friend or a manual bond. */
private open class Kept { var note: String? = null; var favorite = false }
/** One side of a friendship. */
private class Side(val createdAt: String = Instant.now().toString()) : Kept()
private class Req(val id: Int, val from: Int, val to: Int, var status: String = "pending", var seen: Boolean = false)
/** A person read through the compat form and kept on the reader's list. */
private class Manual(val id: Int, val owner: Int, val name: String, val birth: Birth, val hourKnown: Boolean) : Kept() { var tests = 1 }
private class Hist(val id: Int, val owner: Int, val m: Manual, val score: Int, val tier: String, val at: Double)

private class BondsStore {
    /** (owner, friend) → the owner's side; a friendship has both sides. */
    val sides = mutableMapOf<Pair<Int, Int>, Side>()
    val requests = mutableListOf<Req>()
    val manual = mutableListOf<Manual>()
    val history = mutableListOf<Hist>()
    val readings = mutableMapOf<Int, Int>()
    var nextId = 1
    fun friendsOf(u: Int) = sides.keys.filter { it.first == u }.map { it.second }
}

private fun Call.store() = server.state("bonds") { BondsStore() }
private fun member(u: StubUser) = "membership" in u.grants || "bond_rewards" in u.grants
private fun nameOf(u: StubUser) = u.characterName ?: u.displayName ?: u.identifier.substringBefore("@")

private val ELEM = listOf("Metal", "Metal", "Water", "Water", "Wood", "Wood", "Fire", "Fire", "Earth", "Earth")
private val STEM = "庚辛壬癸甲乙丙丁戊己"
private val FEEDS = mapOf("Wood" to "Fire", "Fire" to "Earth", "Earth" to "Metal", "Metal" to "Water", "Water" to "Wood")
private val ZODIAC = listOf("Monkey", "Rooster", "Dog", "Pig", "Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake", "Horse", "Goat")
private val METAPHOR = mapOf("Wood" to "a tall tree reaching for sun", "Fire" to "a lamp that warms a room",
    "Earth" to "a field that holds the rain", "Metal" to "a blade kept bright", "Water" to "a river finding its way")

private fun elem(b: Birth) = ELEM[b.year % 10]
private fun branch(b: Birth) = (b.hour + 1) / 2 % 12
private fun classFor(b: Birth) = CLASSES[(b.year + b.month * 3 + b.day * 7 + b.hour * 11) % CLASSES.size]
private fun tierOf(score: Int) = when { score >= 85 -> "S"; score >= 70 -> "A"; score >= 55 -> "B"; else -> "C" }

private class PairBond(val key: String, val name: String, val icon: String, val tier: String, val weight: Int, val desc: String, val bonus: String)

/** The bonds between two births, strongest first; symmetric in a and b. */
private fun pairBonds(a: Birth, b: Birth, hourKnown: Boolean): List<PairBond> {
    val ea = elem(a); val eb = elem(b); val za = a.year % 12; val zb = b.year % 12
    val out = mutableListOf<PairBond>()
    if (FEEDS[ea] == eb || FEEDS[eb] == ea) out += PairBond("nurture", "相生 Nurture", "🌱", "S", 40, "$ea and $eb feed each other.", "+8 luck")
    if (ea == eb) out += PairBond("kindred", "同气 Kindred", "☯", "A", 30, "Both born under $ea.", "+5 calm")
    if ((za + zb) % 12 == 9) out += PairBond("harmony", "六合 Harmony", "⚭", "A", 32, "${ZODIAC[za]} and ${ZODIAC[zb]} are a pair.", "+6 trust")
    if (za != zb && (za - zb).mod(4) == 0) out += PairBond("trine", "三合 Trine", "△", "B", 24, "${ZODIAC[za]} and ${ZODIAC[zb]} pull one way.", "+4 network")
    if (za == zb) out += PairBond("same_sign", "同属 Same sign", "◎", "B", 18, "Both born in a ${ZODIAC[za]} year.", "+3 ease")
    if (a.month == b.month) out += PairBond("same_month", "同月 Same month", "☾", "C", 12, "Both born in month ${a.month}.", "+2 rhythm")
    if (hourKnown && branch(a) == branch(b)) out += PairBond("same_hour", "同时 Same hour", "◷", "C", 10, "Born in the same two-hour span.", "+2 focus")
    if (out.isEmpty()) out += PairBond("acquaint", "相识 Acquaintance", "·", "C", 8, "$ea meets $eb: little pulls, little pushes.", "+1 ease")
    return out.sortedByDescending { it.weight }
}

private fun pairScore(a: Birth, b: Birth, bonds: List<PairBond>) =
    minOf(99, 36 + bonds.sumOf { it.weight } / 2 + (a.day + b.day + a.month * b.month) % 23)

private fun xiangchu(a: Birth, b: Birth, score: Int): Xiangchu {
    val ea = elem(a); val eb = elem(b)
    val aura = when { FEEDS[ea] == eb -> "Your $ea feeds their $eb"; FEEDS[eb] == ea -> "Their $eb feeds your $ea"; ea == eb -> "Two of $ea"; else -> "$ea beside $eb" }
    val gap = Math.abs(a.month - b.month)
    return Xiangchu(
        qichang = "$aura: ${METAPHOR[ea]} next to ${METAPHOR[eb]}.",
        jiezou = if (gap <= 2) "In step: born $gap month(s) apart, you keep one pace." else "Off-beat: $gap months apart, one leads while the other follows.",
        gongxiu = "At $score you ${if (score >= 70) "lift each other" else "learn from each other"} — ${ZODIAC[b.year % 12]} brings what ${ZODIAC[a.year % 12]} lacks.",
    )
}

private fun pillar(b: Birth, hourKnown: Boolean) =
    PillarSide(STEM[b.year % 10].toString(), elem(b), if (b.day % 2 == 0) "strong" else "weak", hourKnown)

private fun portrait(b: Birth) =
    PersonPortrait(STEM[b.year % 10].toString() + elem(b), METAPHOR[elem(b)], "${elem(b)} at heart, born in a ${ZODIAC[b.year % 12]} year.")

private fun deep(a: Birth, b: Birth, score: Int) = CompatDeep(
    friendGender = b.gender,
    personality = CompatPersonality(portrait(a), portrait(b), "${elem(a)} × ${elem(b)}", "Together: ${METAPHOR[elem(a)]} and ${METAPHOR[elem(b)]}."),
    fourDimRating = FourDim(
        DimCell(1 + (score + a.day) % 5, "Luck"), DimCell(1 + (score + b.day) % 5, "Wealth"),
        DimCell(1 + (a.month + b.month) % 5, "Network"), DimCell(1 + (a.day + b.month) % 5, "Creativity"),
    ),
)

/** A friend or manual bond as the analysis lists it. */
private fun guiren(me: Birth, other: Birth, hourKnown: Boolean, fid: Int, name: String, kept: Kept?): GuirenFriend {
    val bonds = pairBonds(me, other, hourKnown); val score = pairScore(me, other, bonds); val cls = classFor(other); val top = bonds[0]
    return GuirenFriend(
        friendId = fid, name = name, className = cls.zh, classNameEn = cls.en, gender = other.gender,
        favorite = kept?.favorite, note = kept?.note, isManual = kept is Manual, hourKnown = hourKnown,
        topBond = AnalysisTopBond(top.key, top.name, top.icon, top.tier, top.weight, top.desc, null, top.bonus),
        allBondsCount = bonds.size, allBonds = bonds.map { MemberBond(it.key, it.name, it.icon, it.tier, it.weight, it.desc, null, it.bonus) },
        guirenScore = score, guirenTier = tierOf(score), guirenSignals = bonds.map { it.name },
        oneLineHook = "${elem(me)} meets ${elem(other)}",
    )
}

internal fun installBondsRoutes() {
    StubServer.route("GET", "/api/friends/search") { call ->
        val u = call.requireUser(); val s = call.store()
        val q = call.query["q"]?.trim().orEmpty()
        if (q.isEmpty()) return@route call.okAs(FriendSearchResponse(emptyList()))
        val hits = call.server.users.values.filter { it.id != u.id && (nameOf(it).contains(q, true) || it.identifier.equals(q, true)) }
        call.okAs(FriendSearchResponse(hits.map { o ->
            val pending = s.requests.firstOrNull { it.status == "pending" && (it.from == u.id && it.to == o.id || it.from == o.id && it.to == u.id) }
            val relation = when {
                (u.id to o.id) in s.sides -> "friend"
                pending == null -> "none"
                pending.from == u.id -> "pending"
                else -> "incoming"
            }
            val cls = classOf(o)
            FriendSearchResult(o.id, nameOf(o), cls?.zh, cls?.en, o.birth?.gender, relation, o.birth != null)
        }))
    }
    StubServer.route("POST", "/api/friends/requests") { call ->
        val u = call.requireUser(); val s = call.store()
        val to = call.str("recipientId")?.toIntOrNull()?.let { call.server.users[it] } ?: call.fail(404, "No such traveler")
        if (to.id == u.id) call.fail(400, "You can't befriend yourself")
        if ((u.id to to.id) in s.sides) return@route call.okAs(FriendRequestResult("already_friends", null))
        // A request the other side already sent is accepted by asking back.
        s.requests.firstOrNull { it.status == "pending" && it.from == to.id && it.to == u.id }?.let { r ->
            return@route call.okAs(FriendRequestResult("accepted", befriend(s, r, u, to)))
        }
        if (s.requests.none { it.status == "pending" && it.from == u.id && it.to == to.id }) s.requests += Req(s.nextId++, u.id, to.id)
        call.okAs(FriendRequestResult("pending", null))
    }
    StubServer.route("GET", "/api/friends/requests") { call ->
        val u = call.requireUser()
        val mine = call.store().requests.filter { it.to == u.id && it.status == "pending" }
        mine.forEach { it.seen = true }
        call.okAs(FriendRequestsResponse(mine.mapNotNull { r ->
            val f = call.server.users[r.from] ?: return@mapNotNull null
            val cls = classOf(f)
            FriendRequestItem(r.id, nameOf(f), cls?.zh, cls?.en, f.birth?.gender, null, r.status)
        }))
    }
    StubServer.route("GET", "/api/friends/requests/count") { call ->
        val u = call.requireUser()
        call.okAs(UnseenCount(call.store().requests.count { it.to == u.id && it.status == "pending" && !it.seen }))
    }
    StubServer.route("POST", "/api/friends/requests/{id}") { call ->
        val u = call.requireUser(); val s = call.store()
        val r = s.requests.firstOrNull { it.id == call.params["id"]?.toIntOrNull() && it.to == u.id && it.status == "pending" }
            ?: call.fail(404, "No such request")
        val from = call.server.users[r.from] ?: call.fail(404, "No such traveler")
        when (call.str("action")) {
            "accept" -> call.okAs(FriendRespondResult("accepted", befriend(s, r, from, u)))
            "decline" -> { r.status = "declined"; call.okAs(FriendRespondResult("declined", null)) }
            else -> call.fail(400, "action must be accept or decline")
        }
    }

    StubServer.route("GET", "/api/friends") { call ->
        val u = call.requireUser(); val s = call.store(); val paid = member(u)
        val list = s.friendsOf(u.id).mapNotNull { call.server.users[it] }.map { f ->
            val side = s.sides.getValue(u.id to f.id)
            val me = u.birth; val fb = f.birth
            val bonds = if (me != null && fb != null) pairBonds(me, fb, true) else emptyList()
            val shown = if (paid) bonds else bonds.take(1)
            val cls = classOf(f)
            BondFriend(f.id, shown.map { PublicBond(it.name, it.icon, null, it.key, it.weight, it.desc, it.bonus) },
                bonds.size, bonds.size - shown.size, nameOf(f), cls?.zh, cls?.en, fb?.gender, side.note, side.favorite, side.createdAt)
        }
        call.okAs(BondsFriendsResponse(list, paid))
    }
    for (kind in listOf("friends", "bonds/manual")) {
        StubServer.route("PATCH", "/api/$kind/{id}") { call ->
            val u = call.requireUser(); val s = call.store(); val id = call.params["id"]?.toIntOrNull() ?: call.fail(404, "No such bond")
            val kept: Kept = (if (kind == "friends") s.sides[u.id to id] else s.manual.firstOrNull { it.owner == u.id && it.id == id })
                ?: call.fail(404, "No such bond")
            when {
                call.str("action") == "toggleFavorite" -> kept.favorite = !kept.favorite
                call.body.containsKey("note") -> kept.note = call.str("note")?.trim()?.ifEmpty { null }
                else -> call.fail(400, "Nothing to change")
            }
            call.okAs(OkResponse(ok = true, favorited = kept.favorite))
        }
        StubServer.route("DELETE", "/api/$kind/{id}") { call ->
            val u = call.requireUser(); val s = call.store(); val id = call.params["id"]?.toIntOrNull() ?: call.fail(404, "No such bond")
            val gone = if (kind == "friends") s.sides.remove(u.id to id)?.also { s.sides.remove(id to u.id) } != null
                else s.manual.removeIf { it.owner == u.id && it.id == id }
            if (!gone) call.fail(404, "No such bond")
            call.okAs(OkResponse(ok = true))
        }
    }

    StubServer.route("GET", "/api/bonds/analysis") { call ->
        val u = call.requireUser(); val s = call.store()
        val me = u.birth ?: return@route call.okAs(BondsAnalysis(isMember = member(u), friendCount = s.friendsOf(u.id).size))
        val friends = s.friendsOf(u.id).mapNotNull { call.server.users[it] }.filter { it.birth != null }
            .map { f -> guiren(me, f.birth!!, true, f.id, nameOf(f), s.sides[u.id to f.id]) }
        val manual = s.manual.filter { it.owner == u.id }
        val list = (friends + manual.map { m -> guiren(me, m.birth, m.hourKnown, -m.id, m.name, m) })
            .sortedByDescending { it.guirenScore }
        val cls = classOf(u)
        call.okAs(BondsAnalysis(
            isMember = member(u),
            me = BondsMe(nameOf(u), cls?.zh, "${STEM[me.year % 10]}${elem(me)}", Personality(metaphor = METAPHOR[elem(me)], core = "${elem(me)} at heart.")),
            guiren = list,
            ranking = RankingData(list.size + 1, manual.map { RankManual(-it.id, it.name, classFor(it.birth).zh) }),
            friendCount = s.friendsOf(u.id).size,
            totalPairs = list.size,
        ))
    }

    StubServer.route("POST", "/api/bonds/compat") { call ->
        val u = call.requireUser(); val s = call.store()
        val me = u.birth ?: call.fail(400, "Create your own chart first")
        val name = call.str("name")?.trim().orEmpty().ifEmpty { call.fail(400, "Enter their name") }
        val gender = call.str("gender")?.takeIf { it == "male" || it == "female" } ?: call.fail(400, "Choose their sex")
        val year = call.str("year")?.toIntOrNull()?.takeIf { it in 1900..2100 } ?: call.fail(400, "Enter their birth date")
        val month = call.str("month")?.toIntOrNull()?.takeIf { it in 1..12 } ?: call.fail(400, "Enter their birth date")
        val day = call.str("day")?.toIntOrNull()?.takeIf { it in 1..java.time.YearMonth.of(year, month).lengthOfMonth() }
            ?: call.fail(400, "Enter their birth date")
        val hour = call.str("hour")?.toIntOrNull()?.takeIf { it in 0..12 } ?: call.fail(400, "Choose their birth hour")
        val paid = member(u)
        val taken = s.readings[u.id] ?: 0
        if (!paid && taken >= FREE_COMPAT_READINGS)
            return@route call.okAs(CompatResponse(isMember = false, locked = true, error = "Your $FREE_COMPAT_READINGS free readings are used — unlock to read more"))
        s.readings[u.id] = taken + 1
        val hourKnown = hour != 12
        val birth = Birth(year, month, day, if (hourKnown) hour * 2 else 12, 0, gender)
        val old = s.manual.firstOrNull { it.owner == u.id && it.name.equals(name, true) && it.birth == birth }
        val m = old?.also { it.tests++ } ?: Manual(s.nextId++, u.id, name, birth, hourKnown).also { s.manual += it }
        val bonds = pairBonds(me, birth, hourKnown); val score = pairScore(me, birth, bonds)
        val h = Hist(s.nextId++, u.id, m, score, tierOf(score), Instant.now().toEpochMilli() / 1000.0).also { s.history += it }
        fun compat(b: PairBond) = CompatBond(b.key, b.name, b.icon, b.tier, b.weight, b.desc, b.bonus)
        call.okAs(CompatResponse(
            isMember = paid, locked = false, lockedBoosts = !paid, bondCount = bonds.size, hourKnown = hourKnown,
            topBond = compat(bonds[0]), allBonds = (if (paid) bonds else bonds.take(1)).map(::compat),
            xiangchu = xiangchu(me, birth, score), guirenScore = score, guirenTier = tierOf(score),
            guirenSignals = bonds.map { it.name }, deep = if (paid) deep(me, birth, score) else null,
            pillars = CompatPillars(pillar(me, true), pillar(birth, hourKnown)),
            saved = true, manualFriendId = m.id, historyId = h.id, retest = Retest(old != null, m.tests, old != null),
        ))
    }
    StubServer.route("GET", "/api/bonds/compat/history") { call ->
        val u = call.requireUser()
        if (!member(u)) return@route call.okAs(CompatHistoryResponse(false, emptyList(), true))
        call.okAs(CompatHistoryResponse(true, call.store().history.filter { it.owner == u.id }.sortedByDescending { it.id }.map { h ->
            val b = h.m.birth
            CompatHistoryItem(h.id, h.m.name, b.year, b.month, b.day, if (h.m.hourKnown) b.hour / 2 else 12, h.m.hourKnown, false,
                b.gender, h.score, h.tier, h.m.id, h.at)
        }, false))
    }
    StubServer.route("DELETE", "/api/bonds/compat/history/{id}") { call ->
        val u = call.requireUser()
        if (!call.store().history.removeIf { it.owner == u.id && it.id == call.params["id"]?.toIntOrNull() }) call.fail(404, "No such reading")
        call.okAs(OkResponse(ok = true))
    }

    StubServer.route("GET", "/api/bonds/xiangchu/{fid}") { call ->
        val u = call.requireUser(); val s = call.store()
        val me = u.birth ?: call.fail(400, "Create your own chart first")
        val fid = call.params["fid"]?.toIntOrNull() ?: call.fail(404, "No such bond")
        val (other, hourKnown) = if (fid > 0) {
            if ((u.id to fid) !in s.sides) call.fail(404, "No such bond")
            (call.server.users[fid]?.birth ?: call.fail(404, "Your friend has no chart yet")) to true
        } else s.manual.firstOrNull { it.owner == u.id && it.id == -fid }?.let { it.birth to it.hourKnown } ?: call.fail(404, "No such bond")
        if (!member(u)) return@route call.okAs(XiangchuResponse(isMember = false, locked = true))
        val score = pairScore(me, other, pairBonds(me, other, hourKnown))
        call.okAs(XiangchuResponse(true, false, xiangchu(me, other, score), deep(me, other, score),
            CompatPillars(pillar(me, true), pillar(other, hourKnown))))
    }

    StubServer.route("GET", "/api/guiren/wanted") { call ->
        val u = call.requireUser()
        val b = u.birth ?: call.fail(400, "Create your own chart first")
        val z = b.year % 12
        call.okAs(WantedResponse(listOf(ZODIAC[(21 - z) % 12], ZODIAC[(z + 4) % 12]), METAPHOR[elem(b)], nameOf(u), classOf(u)?.zh, inviteCodeOf(u)))
    }
}

/** Makes the two users friends and closes the request; answers how many bonds they share. */
private fun befriend(s: BondsStore, r: Req, a: StubUser, b: StubUser): Int {
    r.status = "accepted"
    s.sides[a.id to b.id] = Side(); s.sides[b.id to a.id] = Side()
    val x = a.birth; val y = b.birth
    return if (x != null && y != null) pairBonds(x, y, true).size else 0
}
