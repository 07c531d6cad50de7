// Stand-in for the app's server, used by the tests and the start command: the daily dungeon,
// computed by plain arithmetic from the user's birth data and the date (no fate logic; not the real
// reading), the check-in week and streak kept per user, and the daily quest selection (unpaid users
// get one a day; a second answers 403 "free_cap", members may change it).
package live.lifedice.app.stubs

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import live.lifedice.app.data.Checkin
import live.lifedice.app.data.CheckinDay
import live.lifedice.app.data.DailyBuff
import live.lifedice.app.data.DailyTask
import live.lifedice.app.data.DailyWarning
import live.lifedice.app.data.Difficulty
import live.lifedice.app.data.Dungeon
import live.lifedice.app.data.DungeonResponse
import live.lifedice.app.data.DungeonVisual
import live.lifedice.app.data.TaskSelectResponse
import live.lifedice.app.data.TaskSelection

private const val GAN = "甲乙丙丁戊己庚辛壬癸"
private const val ZHI = "子丑寅卯辰巳午未申酉戌亥"
private val WX = listOf("木", "火", "土", "金", "水")
private val WX_COLOR = listOf("#4F7A4A", "#B4472E", "#B89766", "#8C8A6E", "#3E5BA9")
private val ANIMALS = listOf("🐭", "🐮", "🐯", "🐰", "🐲", "🐍", "🐴", "🐑", "🐵", "🐔", "🐶", "🐷")
/** Element index of each branch. */
private val ZHI_WX = listOf(4, 2, 0, 0, 2, 1, 1, 2, 3, 3, 2, 4)

/** The day's relation to the chart, by (day element - chart element) mod 5 in the generating order. */
private class Relation(val name: String, val title: String, val stars: Int, val buff: DailyBuff?, val warning: DailyWarning?)

private val RELATIONS = listOf(
    Relation("比和", "同气相求", 2, DailyBuff("kindred", "同气", "🤝", "与你同气,合作顺手。", "buff", "比和"), null),
    Relation("泄气", "耗神之日", 3, DailyBuff("drained", "泄气", "🌫", "精力外泄,量力而行。", "debuff", "泄气"), null),
    Relation("得财", "财星入局", 2, DailyBuff("fortune", "财星", "💰", "你克当日之气,利求财办事。", "buff", "得财"), null),
    Relation("克身", "逆风而行", 5, null, DailyWarning("pressure", "克身", "⛰", "当日之气克你,忌冲动硬碰。", 0.8)),
    Relation("得生", "贵气相扶", 1, DailyBuff("nurtured", "得生", "🌱", "当日之气生你,宜学习求助。", "buff", "得生"), null),
)

private class TaskDef(val key: String, val name: String, val icon: String, val desc: String, val advice: String)

private val TASKS = listOf(
    TaskDef("declutter", "断舍离", "🧹", "清理一处杂物,给新气象腾地方。", "先从一个抽屉开始。"),
    TaskDef("reach_out", "联络旧友", "📞", "给久未联系的人发一条消息。", "一句近况就够。"),
    TaskDef("study", "专注学习", "📖", "留出一段不被打扰的学习时间。", "四十分钟为一段。"),
    TaskDef("walk", "出门走走", "🚶", "到户外走三十分钟,换换气场。", "走到看得见天的地方。"),
    TaskDef("ledger", "记一笔账", "🧾", "记下今天的每一笔花销。", "睡前十分钟。"),
    TaskDef("create", "动手创作", "🎨", "写、画或做一样小东西。", "不求完美。"),
    TaskDef("rest", "早睡养神", "🌙", "今晚提前一小时入睡。", "睡前放下手机。"),
    TaskDef("help", "帮一个人", "🤲", "顺手帮身边的人一个小忙。", "不求回报。"),
)

/** Place in the 60-day cycle (0 = 甲子); 2000-01-01 was 戊午, 54. */
private fun cycleOf(d: LocalDate) = Math.floorMod(d.toEpochDay() + 17, 60L).toInt()

/** The dungeon of [date] for the user's chart (the user must have one). */
internal fun dungeonFor(u: StubUser, date: LocalDate): Dungeon {
    val b = u.birth!!
    val c = cycleOf(date); val gan = c % 10; val zhi = c % 12
    val mine = cycleOf(LocalDate.of(b.year, b.month, b.day)) % 10 / 2
    val dayWx = gan / 2
    val rel = RELATIONS[Math.floorMod(dayWx - mine, 5)]
    val seed = b.year + b.month * 31 + b.day * 7 + b.hour
    val first = (c * 7 + seed) % TASKS.size
    val tasks = listOf(0, 3, 5).mapIndexed { i, off ->
        val t = TASKS[(first + off) % TASKS.size]
        DailyTask(t.key, t.name, t.icon, t.desc, 1 + (c + seed + i * 2) % 5, t.advice)
    }
    val clash = (zhi + 6) % 12
    val warnings = listOfNotNull(
        rel.warning,
        DailyWarning("clash_hour", "避${ZHI[clash]}时", "⏳", "${ZHI[zhi]}日冲${ZHI[clash]},${ZHI[clash]}时不宜定大事。", 0.3 + (seed % 5) / 10.0),
    )
    val buffs = listOfNotNull(
        rel.buff,
        DailyBuff("hour_$zhi", "${ZHI[(zhi + 4) % 12]}时吉", "✨", "${ZHI[(zhi + 4) % 12]}时与${ZHI[zhi]}日相合,宜办要事。", "buff", "三合"),
    )
    return Dungeon(
        date = date.toString(), dayGan = GAN[gan].toString(), dayZhi = ZHI[zhi].toString(),
        visual = DungeonVisual("${GAN[gan]}${ZHI[zhi]}日 · ${rel.title}", WX_COLOR[dayWx], WX_COLOR[mine],
            ANIMALS[zhi], null, WX[dayWx], WX[ZHI_WX[zhi]]),
        difficulty = Difficulty(rel.stars, listOf("当日${WX[dayWx]}气,你命属${WX[mine]}:${rel.name}。")),
        buffs = buffs, tasks = tasks, warnings = warnings,
        fortune = "${rel.name}之日,宜${tasks.maxBy { it.stars ?: 0 }.name}。",
    )
}

internal fun installDungeonRoutes() {
    // user id → days checked in (a visit to the day's own dungeon); user id → date → selection
    fun checkins(call: Call) = call.server.state("dungeonCheckins") { mutableMapOf<Int, MutableSet<LocalDate>>() }
    fun selections(call: Call) = call.server.state("dungeonSelections") { mutableMapOf<Int, MutableMap<LocalDate, TaskSelection>>() }

    StubServer.route("GET", "/api/dungeon") { call ->
        val u = call.requireUser()
        if (u.birth == null) call.fail(404, "No chart yet")
        val today = LocalDate.now()
        val date = call.query["date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: call.fail(400, "Invalid date") } ?: today
        val days = checkins(call).getOrPut(u.id) { mutableSetOf() }
        if (date == today) days += today
        val monday = date.with(DayOfWeek.MONDAY)
        val week = (0L..6L).map { monday.plusDays(it) }.map { CheckinDay(it.toString(), it in days) }
        val streak = generateSequence(if (today in days) today else today.minusDays(1)) { it.minusDays(1) }.takeWhile { it in days }.count()
        call.okAs(DungeonResponse(
            ok = true, dungeon = dungeonFor(u, date), isMember = "membership" in u.grants,
            checkin = Checkin(today in days, streak, week), taskSelection = selections(call)[u.id]?.get(date),
        ))
    }

    StubServer.route("POST", "/api/daily-task-select") { call ->
        val u = call.requireUser()
        if (u.birth == null) call.fail(404, "No chart yet")
        val today = LocalDate.now()
        val task = dungeonFor(u, today).tasks!!.firstOrNull { it.key == call.str("taskKey") } ?: call.fail(400, "Unknown task")
        val mine = selections(call).getOrPut(u.id) { mutableMapOf() }
        if (today in mine && "membership" !in u.grants) call.fail(403, "free_cap")
        val sel = TaskSelection(task.key, task.name, task.icon, task.advice, Instant.now().toString())
        mine[today] = sel
        call.okAs(TaskSelectResponse(ok = true, locked = true, selection = sel))
    }
}
