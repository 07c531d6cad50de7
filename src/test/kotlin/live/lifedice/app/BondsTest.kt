/*
 * Tests the Bonds tab end to end on a tall, narrow screen. The user under test registers through
 * the app's own screens in signUpToBonds. Other travelers are created with raw HTTP calls (api)
 * against the base URL from the lifedice.api property. Friend requests and acceptances go through
 * the same API, usually in the hook that runs before the tab opens, so the tab loads with them in
 * place. Tests assert visible text, then server state through the API, and shares read from
 * Robolectric's started-activity queue. Gallery catches what the invite sheet saves to photos.
 */
package live.lifedice.app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Bonds tab against the stand-in: the user under test signs up in the app, others through the HTTP API. */
@Config(qualifiers = "w400dp-h1400dp")
class BondsTest : AppTest() {
    /**
     * The identifier the app's user registers with; tokenOf and idOf look it up on the server.
     */
    private val me = "me@example.com"

    /**
     * PatchHttp is installed before each test and has active set false after it.
     */
    @Before fun patchHttp() = PatchHttp.install()
    @After fun plainHttp() { PatchHttp.active = false }

    /** Registers Ming in the app (born 1995-01-01, hour unknown, male), runs [beforeBonds], opens the Bonds tab. */
    private fun signUpToBonds(beforeBonds: () -> Unit = {}) {
        settings("""{"flags": {"beta_web": false}}""")
        // No token is stored, so the app starts signed out.
        launch()
        // RootNav sends the app back to Landing when its start-up config load ends: let that pass first.
        Thread.sleep(500); compose.waitForIdle()
        // Each poll taps whichever entry is visible, Register or Log in, until the registry form
        // appears. This copes with the app still moving between screens.
        compose.waitUntil(15_000) {
            listOf("Register →", "Log in").firstOrNull { !gone(it) }?.let { compose.onAllNodes(hasText(it)).onFirst().performClick() }
            !gone("New Traveler Registry")
        }
        type("Email / Phone", me); type("Traveler name", "Ming"); type("Password", "secret123"); type("Confirm password", "secret123")
        click("Register & enter")
        click("Unknown hour"); click("Male"); click("Reveal my character")
        waitFor("Character")
        // Runs after registration, so the app's user already exists on the server for grants and
        // requests.
        beforeBonds()
        click("Bonds")
    }

    /**
     * Builds each call from the system property. The bearer header is added only with a token, and
     * the body is written only when given, with doOutput set before writing. Any status other than
     * 200 fails with the path as the message, and the reply must parse as a JSON object.
     */
    private fun api(method: String, path: String, token: String?, body: String? = null): JsonObject {
        val c = URL(System.getProperty("lifedice.api") + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        body?.let { c.doOutput = true; c.outputStream.use { o -> o.write(it.toByteArray()) } }
        assertEquals(path, 200, c.responseCode)
        return Json.parseToJsonElement(c.inputStream.bufferedReader().readText()).jsonObject
    }

    /** Another traveler, born 1996-03-02 at 8, registered through the API; returns the token. */
    private fun other(name: String): String {
        val token = api("POST", "/api/auth/register", null,
            """{"identifier":"$name@example.com","password":"secret123","displayName":"$name"}""")["token"]!!.jsonPrimitive.content
        // The card fields are sent as JSON strings, not numbers.
        api("POST", "/api/cards", token, """{"year":"1996","month":"3","day":"2","hour":"8","gender":"female"}""")
        return token
    }

    /**
     * Reverse lookup in the server's token map from token to user id; the first token found for
     * that id is used.
     */
    private fun tokenOf(identifier: String) = server.userByIdentifier(identifier)!!.id.let { id -> server.tokens.entries.first { it.value == id }.key }
    private fun idOf(identifier: String) = server.userByIdentifier(identifier)!!.id

    /** [from] asks the app's user to be friends; with [accept] the app's user accepts through the API. */
    private fun request(from: String, accept: Boolean) {
        api("POST", "/api/friends/requests", from, """{"recipientId":${idOf(me)}}""")
        if (accept) {
            // Takes the last item of the list as the request just made.
            val id = api("GET", "/api/friends/requests", tokenOf(me))["items"]!!.jsonArray.last().jsonObject["requestId"]!!.jsonPrimitive.content
            api("POST", "/api/friends/requests/$id", tokenOf(me), """{"action":"accept"}""")
        }
    }

    private fun clickLast(text: String) {
        waitFor(text)
        // Where a name repeats on screen, the last match is clicked.
        compose.onAllNodes(hasText(text)).onLast().scrolledTo().performClick()
    }

    private fun waitGone(text: String) = compose.waitUntil(10_000) { gone(text) }

    /** The chooser the app started last, and the intent inside it. */
    private fun shared(): Intent =
        shadowOf(app as android.app.Application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    private fun inviteCode() = api("GET", "/api/invite", tokenOf(me))["code"]!!.jsonPrimitive.content

    /** Fills the compat form for Lin (1995-01-01, hour Wu, female) and reads it. */
    private fun readLin() {
        // The first tap opens the reading entry and the second moves on to the form, which the
        // next line waits for.
        click("Read a bond")
        click("Read our bond")
        waitFor("Fill in their name and birth hour")
        type("Their name", "Lin"); click("Wu"); click("Female"); click("Read our bond")
    }

    @Test fun overviewShowsAnalysisFriendsAndUnseenRequests() {
        val bea = other("Bea"); val cid = other("Cid")
        signUpToBonds { request(bea, accept = true); request(cid, accept = false) }
        // 1995 Wood Pig and 1996 Fire Rat: Wood feeds Fire, score 62.
        waitFor("祭司 · 乙Wood"); waitFor("a tall tree reaching for sun")
        // One accepted friend counts as one guiren, with grade B and score 62.
        waitFor("Your guiren · 1"); waitFor("B · 62"); waitFor("62 · 相生 Nurture")
        waitFor("Friends · 1"); waitFor("Paladin · 相生 Nurture")
        // The unaccepted request still shows as unseen.
        waitFor("1 new friend request(s)")
    }

    @Test fun addFriendBySearchAndAcceptRequests() {
        val bea = other("Bea"); val cid = other("Cid")
        signUpToBonds { request(bea, accept = false) }
        click("Add friends")
        // Accepts the pending request that was sent before the tab opened.
        click("Accept")
        waitFor("You and Bea are now friends")
        type("Find a traveler", "Cid"); click("Search"); click("Add")
        waitFor("Request sent to Cid")
        // Cid sees the request and accepts it.
        val item = api("GET", "/api/friends/requests", cid)["items"]!!.jsonArray.single().jsonObject
        // The request carries the sender's character name from the server.
        assertEquals(server.userByIdentifier(me)!!.characterName, item["name"]!!.jsonPrimitive.content)
        api("POST", "/api/friends/requests/${item["requestId"]!!.jsonPrimitive.content}", cid, """{"action":"accept"}""")
        click("Search"); waitFor("Friends")
        // Back leaves the add-friends screen for the overview, whose friend count is checked next.
        Espresso.pressBack()
        waitFor("Friends · 2"); waitFor("Cid"); waitFor("Bea")
    }

    @Test fun friendRequestRules() {
        val dan = other("Dan"); val eve = other("Eve")
        signUpToBonds { request(dan, accept = false); request(eve, accept = false) }
        waitFor("2 new friend request(s)")
        click("Add friends")
        // As the final asserts on Dan show, this decline is the one for Dan's request.
        waitFor("Eve"); click("Decline")
        waitFor("Declined")
        // Eve asked first, so asking her back makes friends at once.
        type("Find a traveler", "Eve"); click("Search"); click("Add")
        waitFor("You and Eve are now friends")
        Espresso.pressBack()
        waitFor("Friends · 1")
        // With one request declined and the other turned into a friendship, the unseen-requests
        // line disappears.
        waitGone("2 new friend request(s)")
        assertTrue(gone("Dan"))
        // The declined sender gains no friend on the server side either.
        assertEquals(0, api("GET", "/api/friends", dan)["friends"]!!.jsonArray.size)
    }

    @Test fun compatReadingIsSavedAndKeptInMembersHistory() {
        // Membership is granted after registration, before the tab opens.
        signUpToBonds { server.grant(me, "membership") }
        readLin()
        // Same year, sign, month and hour: score 74, all four bonds for a member.
        waitFor("You & Lin"); waitFor("A · 74"); waitFor("◷ 同时 Same hour"); waitFor("Chemistry: Wood × Wood")
        waitFor("Saved to your bonds")
        // The manual bond appears in the list with its class, marked as read by hand.
        waitFor("Priest · read by hand")
        // Each history row joins birth date, hour and score.
        waitFor("1995-01-01 · Wu · 74")
        click("Delete")
        waitGone("1995-01-01 · Wu · 74")
    }

    /**
     * A non-member gets a locked deep reading and no History section. Rereading the same person
     * only raises a counter, and the fourth reading is refused and leads to the paywall.
     */
    @Test fun compatForNonMembersLocksDeepPartsHistoryAndFourthReading() {
        signUpToBonds()
        readLin()
        waitFor("Deep reading locked · 3 more bond(s) — unlock")
        assertTrue(gone("History"))
        // Rereading the same person does not add a second entry to the list.
        click("Read again"); waitFor("Read 2 times · already on your list")
        click("Read again"); waitFor("Read 3 times · already on your list")
        click("Read again")
        waitFor("Your 3 free readings are used — unlock to read more")
        waitFor("Unlock your journey")
    }

    @Test fun synastryLockedDeepNoteFavouriteAndUnfriend() {
        val bea = other("Bea")
        signUpToBonds { request(bea, accept = true) }
        // Opens the synastry sheet for the accepted friend.
        clickLast("Bea")
        // The locked deep-reading card opens the paywall sheet; Back then closes it.
        click("Unlock the deep reading")
        waitFor("Unlock your journey")
        Espresso.pressBack()
        click("Add a note")
        type("Note", "college roommate"); click("Save")
        // A saved note replaces "Add a note" with the "Note: " prefix.
        waitFor("Note: college roommate")
        click("☆ Add to favourites")
        // The star also shows next to the name in the list behind the sheet.
        waitFor("★ Favourite"); waitFor("★ Bea")
        click("Unfriend…")
        waitFor("You'll disappear from each other's lists.")
        click("Unfriend")
        waitFor("Friends · 0")
        // Unfriending removes the link on the other traveler's side too.
        assertEquals(0, api("GET", "/api/friends", bea)["friends"]!!.jsonArray.size)
    }

    @Test fun manualBondInSynastryUsesItsOwnEndpoints() {
        signUpToBonds { server.grant(me, "membership") }
        readLin()
        waitFor("Saved to your bonds")
        Espresso.pressBack()
        clickLast("Lin")
        // As a member, the saved manual bond shows its deep reading.
        waitFor("Chemistry: Wood × Wood"); waitFor("Aura: Two of Wood", substring = true)
        // The note row stays hidden for this bond.
        assertTrue(gone("Add a note"))
        click("☆ Add to favourites")
        waitFor("★ Favourite")
        // A manual bond offers "Remove…" instead of "Unfriend…", with its own confirmation text.
        click("Remove…")
        waitFor("This removes them from your list.")
        click("Remove")
        waitFor("Your guiren · 0")
    }

    @Test fun inviteSheetSavesAndSharesTheQrCardAndLink() {
        signUpToBonds()
        click("Invite")
        waitFor("Share your invitation")
        val code = inviteCode()
        // Registers Gallery under the MediaStore authority, so the app's insert reaches it.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // Writes to the returned uri go into Gallery.image.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Gallery.uri) { Gallery.image }
        // The card renders off the main thread; until it is there a tap does nothing.
        compose.waitUntil(10_000) {
            // Taps again on each poll, since taps before the card is ready are ignored.
            compose.onAllNodes(hasText("Save QR to Photos")).onFirst().performClick()
            !gone("✓ Saved to Photos — forward it from there")
        }
        // The saved file's name embeds the invite code.
        assertEquals("lifedice-invite-$code.png", Gallery.saved.single().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(Gallery.image.size() > 0)
        click("Send the QR card")
        // shared() takes the next started activity off Robolectric's queue, so the two shares in
        // this test are read separately.
        val card = shared()
        assertTrue(card.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        assertEquals("live.lifedice.app.fileprovider", card.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        // The shared image is first written under the cache directory, then exposed through the
        // file provider.
        assertTrue(File(app.cacheDir, "share/lifedice-invite.png").length() > 0)
        click("Share the link instead")
        // The link share carries the invite code as a query parameter.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://share.example/?invite=$code"))
    }

    @Test fun wantedNoticeNamesTheZodiacsAndShares() {
        signUpToBonds()
        click("Post a \"wanted\" notice for your guiren")
        // Born in a Pig year: the Tiger pairs with it, the Rabbit joins its trine.
        waitFor("WANTED"); waitFor("A guiren born in the year of Tiger or Rabbit")
        val code = inviteCode()
        waitFor("Invite code $code")
        click("Share the notice")
        val text = shared().getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text starts with the notice's headline and includes the code.
        assertTrue(text.startsWith("WANTED: a guiren born in the year of Tiger or Rabbit.") && text.contains(code))
        click("Show my invite QR")
        waitFor("Share your invitation")
    }
}

/** The device's photo gallery: keeps what the app inserts; the image written goes to [image]. */
class Gallery : ContentProvider() {
    /**
     * Kept in the companion so the test can read what the provider instance recorded.
     */
    companion object {
        val uri: Uri = Uri.parse("content://media/external/images/media/1")
        val saved = mutableListOf<ContentValues>()
        val image = ByteArrayOutputStream()
    }
    /**
     * Creating the provider resets the shared record, so each test starts empty.
     */
    override fun onCreate() = true.also { saved.clear(); image.reset() }
    /**
     * Every insert records its values and returns the one uri that the output stream supplier is
     * registered on. Null values fail with a NullPointerException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = Gallery.uri.also { saved += values!! }
    /**
     * The remaining operations are not used here and return null or 0.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
