/*
 * Tests the Dungeon tab: today's dungeon with tasks, buffs, warnings and streak, browsing another
 * weekday, locking a daily quest up to the free cap or changing it as a member, the streak count,
 * the no-chart route and retry after a failed load. Expected titles, tasks and effects come from
 * dungeonFor for the hero user and a date, not from hard-coded strings. openDungeon fixes the
 * order of setup: flags, launch, wait for the tab bar, run the caller's hook, then open the tab,
 * so the hook can change the server before the tab first loads.
 */
package live.lifedice.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import live.lifedice.app.data.Net
import live.lifedice.app.stubs.dungeonFor
import org.junit.Assert.assertTrue
import org.junit.Test

class DungeonTest : AppTest() {
    /**
     * System default zone, fixed when the test instance is built.
     */
    private val today = LocalDate.now()
    /**
     * Looked up on each read, so it resolves only after signUpWithChart has made the user, and
     * changes made to it reach the server's user.
     */
    private val hero get() = server.userByIdentifier("hero@example.com")!!

    /** Native tabs on, the user of [token] signed in, [before] run, then the Dungeon tab opened. */
    private fun openDungeon(token: String = signUpWithChart(), before: () -> Unit = {}) {
        settings("""{"flags": {"beta_web": false}}""")
        launch(token = token)
        waitFor("Dungeon")
        // Runs after the shell is up but before the tab loads, so stopping the server here makes
        // the tab's first load fail.
        before()
        click("Dungeon")
    }

    /** Clicks a task, scrolled into view first. */
    private fun tapTask(name: String) {
        waitFor(name)
        compose.onAllNodes(hasText(name)).onFirst().performScrollTo().performClick()
    }

    /**
     * Joins the text of the first node containing "resets in", so two reads can be compared to see
     * the timer move.
     */
    private fun countdown(): String = compose.onAllNodes(hasText("resets in", substring = true)).fetchSemanticsNodes()
        .first().config.getOrNull(SemanticsProperties.Text)!!.joinToString()

    @Test fun todaysDungeonWithTasksBuffsWarningsAndCheckin() {
        openDungeon()
        val d = dungeonFor(hero, today)
        waitFor(d.visual!!.title!!)
        d.tasks!!.forEach { waitFor(it.name!!) }
        d.buffs!!.forEach { waitFor("${it.icon} ${it.name} · ${it.desc}") }
        d.warnings!!.forEach { waitFor("${it.icon} ${it.name} · ${it.desc}") }
        waitFor("🔥 1-day streak")
    }

    @Test fun anotherDayOfTheWeekShowsThatDaysDungeon() {
        openDungeon()
        waitFor("Pick one task as today's quest")
        // Another day in the week strip: tomorrow when today is Monday, otherwise yesterday; on a
        // Wednesday it clicks "Tue".
        val other = if (today.dayOfWeek == DayOfWeek.MONDAY) today.plusDays(1) else today.minusDays(1)
        click(other.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
        val d = dungeonFor(hero, other)
        // The header shows the ISO date and the day's stem and branch from dungeonFor.
        waitFor("$other · ${d.dayGan}${d.dayZhi}")
        waitFor(d.visual!!.title!!)
        waitFor("No quest was locked that day")
        // another day's tasks can't be locked
        tapTask(d.tasks!![0].name!!)
        compose.waitForIdle()
        // A past or future day's task must not offer the lock dialog.
        assertTrue(gone("Lock it in"))
    }

    @Test fun lockTodaysQuestThenASecondLockOpensThePaywall() {
        openDungeon()
        // Destructuring takes the first two tasks; the test needs at least two.
        val (first, second) = dungeonFor(hero, today).tasks!!
        tapTask(first.name!!)
        waitFor("Lock “${first.name}” as today’s quest?")
        click("Lock it in")
        waitFor("Today's quest: ${first.icon} ${first.name}")
        waitFor("Quest locked")
        val shown = countdown()
        // Waits up to 10 s for the countdown text to change, showing it ticks once a quest is
        // locked.
        compose.waitUntil(10_000) { countdown() != shown }
        // A second lock on the same day, for a user without membership, opens the paywall instead.
        tapTask(second.name!!)
        waitFor("Unlock your journey")
    }

    @Test fun aLockPastTheFreeCapFromTheSheetOpensThePaywall() {
        val token = signUpWithChart()
        openDungeon(token)
        val (first, second) = dungeonFor(hero, today).tasks!!
        waitFor("Pick one task as today's quest")
        // today's quest locked elsewhere after the tab loaded
        Net.httpOnce("/api/daily-task-select", "POST", mapOf("taskKey" to second.key), token)
        tapTask(first.name!!)
        click("Lock it in")
        waitFor("Unlock your journey")
    }

    @Test fun noChartSendsTheUserToBirthday() {
        openDungeon()
        waitFor("🔥 1-day streak")
        // The chart is gone (reset elsewhere) when the tab next loads.
        hero.birth = null
        click("Bonds")
        click("Dungeon")
        waitFor("When Were You Born?")
    }

    @Test fun aMemberMayChangeTodaysQuest() {
        val token = signUpWithChart()
        // With membership granted, a second tap replaces today's quest instead of opening the
        // paywall.
        server.grant("hero@example.com", "membership")
        openDungeon(token)
        val (first, second) = dungeonFor(hero, today).tasks!!
        tapTask(first.name!!)
        click("Lock it in")
        waitFor("Today's quest: ${first.icon} ${first.name}")
        tapTask(second.name!!)
        waitFor("Today's quest: ${second.icon} ${second.name}")
        assertTrue(gone("Unlock your journey"))
    }

    @Test fun theStreakRunsPastTheWeek() {
        val token = signUpWithChart()
        // Check-ins for each of the nine days before today; opening the tab adds today's, giving a
        // 10-day streak.
        server.state("dungeonCheckins") { mutableMapOf<Int, MutableSet<LocalDate>>() }[hero.id] =
            (1L..9L).map { today.minusDays(it) }.toMutableSet()
        openDungeon(token)
        waitFor("🔥 10-day streak")
    }

    @Test fun aFailedLoadOffersRetry() {
        openDungeon { server.stop() }
        waitFor("Can’t connect — check your network and try again")
        // start() returns the new base URL, which is stored in the lifedice.api property before
        // Retry so the app reaches the restarted server.
        System.setProperty("lifedice.api", server.start())
        click("Retry")
        waitFor(dungeonFor(hero, today).visual!!.title!!)
    }
}
