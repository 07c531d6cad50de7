// Stand-in for the app's server, used by the tests and the start command: the Guide's five reports
// (POST /api/report {reportSection}), computed by plain arithmetic from the user's stored birth data
// and today's date (no fate logic; not the real reading). A section the user has not been granted
// answers its locked form: the teaser, the cold read, a preview and the counts of what is sealed.
package live.lifedice.app.stubs

import java.time.LocalDate
import live.lifedice.app.data.AnnualPoint
import live.lifedice.app.data.BodyShenSha
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.CareSeason
import live.lifedice.app.data.CareerArchetype
import live.lifedice.app.data.CareerBlock
import live.lifedice.app.data.ChronicTendency
import live.lifedice.app.data.CurrentScore
import live.lifedice.app.data.DayunRank
import live.lifedice.app.data.DayunScript
import live.lifedice.app.data.DayunTeaser
import live.lifedice.app.data.DestinyPattern
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.DestinySegment
import live.lifedice.app.data.FateDirection
import live.lifedice.app.data.FateGuide
import live.lifedice.app.data.FateYear
import live.lifedice.app.data.GoldenYear
import live.lifedice.app.data.GuideColdRead
import live.lifedice.app.data.GuideDayun
import live.lifedice.app.data.HealthPainPoint
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.HealthWarningYear
import live.lifedice.app.data.HealthWxIssue
import live.lifedice.app.data.LifeMilestone
import live.lifedice.app.data.LoveLockedCounts
import live.lifedice.app.data.LoveReport
import live.lifedice.app.data.MarriageTypeBlock
import live.lifedice.app.data.MonthDimCell
import live.lifedice.app.data.MonthDimensions
import live.lifedice.app.data.MonthLucky
import live.lifedice.app.data.MonthPoem
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.data.PeachMonth
import live.lifedice.app.data.ProsperityLockedCounts
import live.lifedice.app.data.ProsperityReport
import live.lifedice.app.data.SpouseImage
import live.lifedice.app.data.TwelveStageCell
import live.lifedice.app.data.TwelveStageYear
import live.lifedice.app.data.TwelveStagesBlock
import live.lifedice.app.data.WealthBlock
import live.lifedice.app.data.YearPlan

private val STEMS = listOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
private val BRANCHES = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
private val ELEMENTS = listOf("Wood", "Wood", "Fire", "Fire", "Earth", "Earth", "Metal", "Metal", "Water", "Water")
private val ORGANS = mapOf("Wood" to listOf("liver", "eyes"), "Fire" to listOf("heart", "tongue"), "Earth" to listOf("stomach", "spleen"),
    "Metal" to listOf("lungs", "skin"), "Water" to listOf("kidneys", "ears"))
private val KEYWORDS = listOf("Sow", "Gather", "Sharpen", "Rest", "Reach out", "Build", "Guard", "Harvest", "Travel", "Learn", "Mend", "Shine")
private val COLORS = listOf("red", "green", "gold", "white", "blue", "purple")
private val DIRECTIONS = listOf("North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest")
private val PATTERNS = listOf("The Builder", "The Scholar", "The Merchant", "The General", "The Healer", "The Wanderer", "The Artisan")
private val STAGES = listOf("长生" to "Birth", "沐浴" to "Bath", "冠带" to "Dressing", "临官" to "Office", "帝旺" to "Peak", "衰" to "Decline",
    "病" to "Illness", "死" to "Stillness", "墓" to "Vault", "绝" to "Void", "胎" to "Seed", "养" to "Nurture")

fun ganZhi(n: Int) = STEMS[Math.floorMod(n, 10)] + BRANCHES[Math.floorMod(n, 12)]

/** A user's chart figures: everything below is arithmetic on these. */
private class Chart(val u: StubUser, b: Birth, val today: LocalDate) {
    val seed = b.year * 10000 + b.month * 100 + b.day
    val year = b.year; val month = b.month; val day = b.day; val hour = b.hour
    val age = (today.year - b.year).coerceAtLeast(0)
    val element = ELEMENTS[Math.floorMod(b.year - 4, 10)]
    val hourBranch = BRANCHES[((b.hour + 1) / 2) % 12]
    /** Age at which the first ten-year cycle starts (1..9). */
    val cycleStart = b.month % 9 + 1
    fun score(k: Int) = 40 + Math.floorMod(seed * (k + 3) + hour * (k + 7) * 13 + k * k, 56)
    fun pick(list: List<String>, k: Int) = list[Math.floorMod(seed + k * 7 + hour, list.size)]
    val name get() = u.characterName ?: u.displayName ?: "traveller"
    val cold get() = GuideColdRead(listOf(
        "Born in the hour of $hourBranch, you think twice before you speak once.",
        "Your $element year makes you steady when others waver.",
        "The ${ordinal(month)} month gave you patience that others mistake for slowness.",
    ), "read for $name")
}

private fun ordinal(n: Int) = n.toString() + when { n % 100 in 11..13 -> "th"; n % 10 == 1 -> "st"; n % 10 == 2 -> "nd"; n % 10 == 3 -> "rd"; else -> "th" }

private fun tone(score: Int) = when { score >= 85 -> "peak"; score >= 70 -> "smooth"; score >= 55 -> "plain"; score >= 45 -> "guard"; else -> "rough" }

/** Billing feature that opens each section (guide_plus opens all). */
private val SECTION_FEATURE = mapOf("calendar" to "membership", "love" to "vol_love", "destiny" to "vol_destiny",
    "prosperity" to "vol_prosperity", "health" to "vol_health")

internal fun installGuideRoutes() {
    StubServer.route("POST", "/api/report") { call ->
        val u = call.requireUser()
        val section = call.str("reportSection")
        val feature = SECTION_FEATURE[section] ?: call.fail(400, "Unknown report section")
        val b = u.birth ?: call.fail(400, "Create your chart first")
        val c = Chart(u, b, LocalDate.now())
        val full = "guide_plus" in u.grants || feature in u.grants
        when (section) {
            "calendar" -> call.okAs(calendarReport(c, full))
            "destiny" -> call.okAs(destinyReport(c, full))
            "love" -> call.okAs(loveReport(c, full))
            "prosperity" -> call.okAs(prosperityReport(c, full))
            else -> call.okAs(healthReport(c, full))
        }
    }
}

private fun calendarReport(c: Chart, full: Boolean): CalendarReport {
    val months = (1..12).map { m ->
        val s = c.score(m)
        val current = m == c.today.monthValue
        val head = MonthlyOutlook(month = m, seq = m, isCurrent = current, displayMonth = m,
            ganZhi = ganZhi((c.today.year - 4) * 12 + m + 1), dateRange = "$m/${c.day.coerceAtMost(28)}–${m % 12 + 1}/${(c.day - 1).coerceIn(1, 28)}",
            keyword = KEYWORDS[Math.floorMod(c.seed + m * 5, KEYWORDS.size)], score = s, tone = tone(s))
        if (!full && !current) head.copy(locked = true) else head.copy(
            summary = "Month $m turns on your ${c.element} core: a ${tone(s)} stretch scored $s.",
            tip = "Start what matters before day ${(c.day + m) % 28 + 1}.",
            suitable = listOf("plan", "meet mentors"), avoid = listOf("big loans"),
            lucky = MonthLucky(color = COLORS[(c.seed + m) % COLORS.size], direction = DIRECTIONS[(c.hour + m) % 8],
                days = listOf((c.day + m) % 28 + 1, (c.day + m * 3) % 28 + 1)),
            dimensions = MonthDimensions(
                career = MonthDimCell("push", "Career moves scored ${c.score(m + 20)}."),
                love = MonthDimCell("listen", "Love runs at ${c.score(m + 40)}."),
                body = MonthDimCell("sleep", "Rest before ${(c.hour + 12) % 24}:00.")),
            poem = MonthPoem("Month $m", listOf("The ${c.element.lowercase()} wakes,", "the road bends toward you.")),
        )
    }
    return CalendarReport(calendar = months, isMember = full, currentMonth = c.today.monthValue,
        yearTip = "${c.today.year} is a ${tone(c.score(0))} year for a ${c.element} chart.",
        previewTeaser = "In ${c.today.year} your ${c.element} chart meets ${ganZhi(c.today.year - 4)}; month by month, the pace changes",
        coldRead = c.cold)
}

private fun destinyReport(c: Chart, full: Boolean): DestinyReport {
    val primary = c.pick(PATTERNS, 1)
    val k = ((c.age - c.cycleStart) / 10).coerceAtLeast(0)
    fun seg(i: Int): DestinySegment? {
        if (i < 0) return null
        val start = c.cycleStart + i * 10
        val s = c.score(i + 60)
        return DestinySegment(ageRange = "$start–${start + 9}", ganZhi = ganZhi(c.year - 4 + c.month + i), totalScore = s,
            isCurrent = i == k, theme = "Cycle ${i + 1}: ${KEYWORDS[(c.seed + i) % KEYWORDS.size]}",
            narrative = "From $start to ${start + 9} the chart scores $s.", focusItems = listOf("skills", "savings"),
            cautionItems = listOf("rash partnerships"),
            script = DayunScript(threeDo = listOf("learn", "save", "travel"), twoAvoid = listOf("debt", "feuds"),
                highlightYears = "${c.year + start + 3}, ${c.year + start + 7}", lowYears = "${c.year + start + 5}"))
    }
    val ranked = (0..7).sortedByDescending { c.score(it + 60) }.take(3)
    val pattern = DestinyPattern(primary = primary, secondary = c.pick(PATTERNS, 2), motto = "Slow roots, tall tree")
    if (!full) return DestinyReport(isMember = false, pattern = pattern, coldRead = c.cold,
        topDayunsTeaser = ranked.map { DayunTeaser("${c.cycleStart + it * 10}–${c.cycleStart + it * 10 + 9}", if (c.score(it + 60) >= 80) "S" else "A") },
        previewTeaser = "$primary: your chart leans on ${c.element}, and the strongest of your decades is still ahead")
    return DestinyReport(isMember = true, coldRead = c.cold, currentAge = c.age,
        pattern = pattern.copy(lifeScript = "A ${c.element} life that builds slowly and keeps what it builds.",
            strengths = listOf("patience", "focus"), weaknesses = listOf("stubbornness")),
        past10y = seg(k - 1), current10y = seg(k), next10y = seg(k + 1),
        topDayuns = ranked.map { DayunRank(GuideDayun(ageStart = c.cycleStart + it * 10, ageEnd = c.cycleStart + it * 10 + 9),
            score = c.score(it + 60), label = "Cycle ${it + 1}", tag = "${c.score(it + 60)}") },
        lifeMilestones = listOf(10, 20).map { d -> LifeMilestone(year = c.today.year + d, age = c.age + d, title = "Turning point",
            prediction = "A change of ground around ${c.age + d}.") })
}

private fun loveReport(c: Chart, full: Boolean): LoveReport {
    val star = if (c.u.birth?.gender == "female") "Officer star" else "Wealth star"
    val s = c.score(30)
    val level = when { s >= 85 -> "peak"; s >= 70 -> "hot"; s >= 55 -> "warm"; else -> "cold" }
    val mt = MarriageTypeBlock(type = c.pick(listOf("Companions", "Partners in arms", "Slow burn"), 3), emoji = "🕯")
    val fate = (1..12).map { c.today.year + it }.filter { Math.floorMod(it - c.year, 12) in setOf(4, 8) }
    val peach = (1..12).filter { (it + c.month) % 4 == 0 }.map { PeachMonth(it, listOf((c.day + it) % 28 + 1, (c.day + it * 2) % 28 + 1)) }
    val score = CurrentScore(score = s, level = level, oneLiner = "Your love energy this year scores $s.",
        factors = listOf("+ ${c.element} support", "- busy season"))
    if (!full) return LoveReport(isMember = false, coldRead = c.cold, spouseImage = SpouseImage(starType = star), marriageType = mt,
        currentScore = score.copy(score = null, factors = null), previewTeaser = "Your $star meets the ${ordinal(c.month)} month",
        lockedCounts = LoveLockedCounts(fateYears = fate.size, peachCalendar = peach.size, warningYears = 1))
    return LoveReport(isMember = true, coldRead = c.cold, currentScore = score,
        spouseImage = SpouseImage(starType = star, appearance = "calm eyes", personality = "steady",
            birthMonth = "month ${(c.month + 4) % 12 + 1}", meetWay = "through work"),
        marriageType = mt.copy(oneLiner = "A bond that grows by doing things together.", characteristics = listOf("loyal", "practical")),
        fateYears = fate.map { FateYear(year = it, age = it - c.year, type = "fate year", reason = "Your branch meets ${BRANCHES[Math.floorMod(it - 4, 12)]}.", tone = "good") },
        peakWindow = fate.firstOrNull()?.let { "$it–${it + 1}" }, peachCalendar = peach,
        direction = FateDirection(primary = DIRECTIONS[c.hour % 8], secondary = DIRECTIONS[(c.hour + 4) % 8]),
        guide = FateGuide(identify = listOf("keeps promises"), avoid = listOf("grand gestures only"), proverb = "Still water runs deep"))
}

private fun prosperityReport(c: Chart, full: Boolean): ProsperityReport {
    val years = (0 until 15).map { c.today.year + it }
    val curve = years.map { y ->
        val i = y - c.today.year
        AnnualPoint(year = y, age = y - c.year, ganZhi = ganZhi(y - 4), wealth = c.score(i + 80).toDouble(), career = c.score(i + 100).toDouble(),
            dayunGanZhi = ganZhi(c.year - 4 + c.month + (y - c.year - c.cycleStart).coerceAtLeast(0) / 10))
    }
    val peaks = curve.sortedByDescending { it.wealth }.take(3).mapNotNull { it.year }.toSet()
    if (!full) return ProsperityReport(isMember = false, coldRead = c.cold,
        previewTeaser = "Your ${c.element} chart gathers wealth late and keeps it",
        lockedCounts = ProsperityLockedCounts(goldenYearsFuture = peaks.size, annualCurveYears = curve.size, fiveYearPlan = 5, twelveStages = 12))
    fun stage(y: Int): TwelveStageCell {
        val (zh, en) = STAGES[Math.floorMod(y - c.year + c.month, 12)]
        return TwelveStageCell(stage = zh, plain = en, meaning = "The $en stage for $y.", intensity = if (en in setOf("Office", "Peak")) "high" else null)
    }
    return ProsperityReport(isMember = true, coldRead = c.cold, coreStory = "A ${c.element} builder: money follows **skill**, not luck.",
        careerArchetype = CareerArchetype(primary = c.pick(PATTERNS, 4), fitJobs = listOf("engineer", "planner")),
        wealth = WealthBlock(style = "steady", desc = "Salary first, then assets.", industries = listOf("tools", "education")),
        career = CareerBlock(direction = DIRECTIONS[c.day % 8], bestAge = "${c.cycleStart + 30}–${c.cycleStart + 39}"),
        goldenYears = curve.filter { it.year in peaks }.map { GoldenYear(it.year, it.age, "财", "Wealth peaks at ${it.wealth?.toInt()}.") },
        annualCurve = curve.map { it.copy(isPeak = it.year in peaks) },
        twelveStages = TwelveStagesBlock(TwelveStageYear(c.today.year, stage(c.today.year)), (1..3).map { TwelveStageYear(c.today.year + it, stage(c.today.year + it)) }),
        fiveYearPlan = years.take(5).map { YearPlan(year = it, headline = KEYWORDS[Math.floorMod(c.seed + it, KEYWORDS.size)], action = "Invest in skills.") })
}

private fun healthReport(c: Chart, full: Boolean): HealthReport {
    val organs = ORGANS.getValue(c.element)
    if (!full) return HealthReport(isMember = false, coldRead = c.cold,
        previewTeaser = "A ${c.element} constitution: your ${organs[0]} carries more than it shows")
    val yang = BRANCHES[Math.floorMod(c.year - 4 + 3, 12)]
    return HealthReport(isMember = true, coldRead = c.cold, healthScore = c.score(50).toDouble(), element = c.element,
        constitution = "${c.element} constitution", narrative = "Born in the hour of ${c.hourBranch}, your energy peaks at ${(c.hour + 2) % 24}:00.",
        wxIssues = listOf(HealthWxIssue(element = c.element, status = "strong", parts = organs, advice = "Keep it moving.")),
        painPoints = listOf(HealthPainPoint(organs[0], "watch", "Check it yearly.")), weakParts = organs,
        rhythm = "Sleep before ${(c.hour + 11) % 24}:00.", stressOutlets = listOf("walking"),
        chronicTendency = ChronicTendency(primary = "Tension in the ${organs[0]}", rootCause = "Too much sitting."),
        bodyShenSha = BodyShenSha(yangRen = yang, yangRenInChart = c.hour % 2 == 0, yangRenMeaning = "Your edge sits in $yang: guard against cuts in its years.",
            taisuiZhi = BRANCHES[Math.floorMod(c.year - 4, 12)], taisuiMeaning = "Steady yourself in clash years."),
        healthWarningYears = listOf(HealthWarningYear(year = c.today.year + 3, age = c.age + 3, advice = "Rest more.")),
        prescription = "Warm food, early nights.", careSeason = CareSeason(bestSeason = "spring", riskSeason = "winter"))
}
