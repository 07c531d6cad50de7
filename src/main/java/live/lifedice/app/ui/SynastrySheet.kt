/*
 * Renders the synastry sheet for one friend. It shows a header with name, class, score and bonds,
 * then a deep-reading block, then note, favourite and remove actions. loadDeep fetches the reading
 * with the session's token. It sets loadingDeep around the request and lets the server's isMember
 * overwrite member. The composable keeps all its state in remembered MutableState objects and
 * hands the same objects to helper bodies for the note sheet, paywall sheet and remove dialog, so
 * their changes show up here. busy is raised before the favourite toggle launches and is passed to
 * the note and remove helpers too.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.XiangchuResponse
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** GET /api/bonds/xiangchu/{fid}: the deep reading, or a locked answer; member follows the server. */
internal suspend fun loadDeep(
    fid: Int?, session: Session, member: MutableState<Boolean>, loadingDeep: MutableState<Boolean>, detail: MutableState<XiangchuResponse?>,
) {
    // Raised first so the sheet shows the "Reading…" line, not the locked card, while the request
    // is in flight.
    loadingDeep.value = true
    // Any exception, whether from the network or from parsing, becomes a null detail, and the
    // sheet then falls through to the locked card.
    detail.value = try {
        Net.requestAs<XiangchuResponse>("/api/bonds/xiangchu/$fid", "GET", null, session.authToken)
    } catch (_: Exception) {
        null
    }
    // member changes only when the response carries isMember. A failed request or a missing flag
    // keeps the value the caller passed in.
    detail.value?.isMember?.let { member.value = it }
    // Cleared only after detail and member are set, so the sheet's when never sees a finished load
    // with stale data.
    loadingDeep.value = false
}

/** 合盘 sheet：和一位贵人的分数与羁绊、深度解读（会员）、备注、收藏与解除。 */
@Composable
internal fun ColumnScope.SynastrySheet(session: Session, friend: GuirenFriend, isMember: Boolean, onChanged: () -> Unit, onDissolve: () -> Unit) {
    val en = L.en
    val scope = rememberCoroutineScope()
    val fid = friend.friendId
    // isManual is nullable, and only an explicit true counts. This flag picks the remove wording
    // and is passed to the favourite and remove helpers.
    val manual = friend.isManual == true
    // Seeded once from the parameter and not keyed on it, so a later isMember argument does not
    // reset it. loadDeep and the paywall body write to it instead.
    val member = remember { mutableStateOf(isMember) }
    // Starts true so the first frame, before the effect runs, already shows the loading line.
    val loadingDeep = remember { mutableStateOf(true) }
    val detail = remember { mutableStateOf<XiangchuResponse?>(null) }
    val fav = remember { mutableStateOf(friend.favorite == true) }
    // The saved note, where null means none. noteText below is the editing buffer, seeded from it
    // with null turned into an empty string.
    val note = remember { mutableStateOf(friend.note) }
    val noteText = remember { mutableStateOf(friend.note.orEmpty()) }
    val noteOpen = remember { mutableStateOf(false) }
    val paywallOpen = remember { mutableStateOf(false) }
    val removeConfirm = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // Keyed on fid, so the deep reading is fetched again only when the friend id changes.
    LaunchedEffect(fid, block = DeepLoader(fid, session, member, loadingDeep, detail))

    Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 26.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(friend.name.orEmpty(), color = LD.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
        // In English the English class name is used, falling back to the Chinese one.
        // listOfNotNull drops a missing part, so no stray " · " appears.
        Text(listOfNotNull(if (en) friend.classNameEn ?: friend.className else friend.className, friend.oneLineHook).joinToString(" · "),
            color = LD.inkMute, fontSize = 12.sp)
        // A missing score shows as 0 and a missing tier as empty, for example " · 0".
        Text("${friend.guirenTier.orEmpty()} · ${friend.guirenScore ?: 0}", color = LD.cinnabar, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
        friend.allBonds.orEmpty().forEach { b ->
            Text("${b.icon.orEmpty()} ${b.name.orEmpty()}", color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            b.desc?.let { Text(it, color = LD.inkSoft, fontSize = 12.sp) }
        }

        Text(if (en) "Deep reading" else "深度解读", Modifier.padding(top = 8.dp), color = LD.ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = serif)
        val x = detail.value?.xiangchu
        // Order matters: loading wins over everything. Any finished state without xiangchu,
        // including a failed request, lands in the locked branch.
        when {
            loadingDeep.value -> Text(if (en) "Reading…" else "解读中…", color = LD.inkMute, fontSize = 13.sp)
            x != null -> Column(Modifier.fillMaxWidth().inkCard().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                x.qichang?.let { Text((if (en) "Aura: " else "气场:") + it, color = LD.inkSoft, fontSize = 13.sp) }
                x.jiezou?.let { Text((if (en) "Rhythm: " else "节奏:") + it, color = LD.inkSoft, fontSize = 13.sp) }
                x.gongxiu?.let { Text((if (en) "Growing together: " else "共修:") + it, color = LD.inkSoft, fontSize = 13.sp) }
                // Chemistry comes from the separate deep section and is shown only when xiangchu
                // itself is present.
                detail.value?.deep?.personality?.chemistry?.let { Text((if (en) "Chemistry: " else "化学反应:") + it, color = LD.jadeInk, fontSize = 13.sp) }
            }
            else -> {
                // Keyed on Unit, so it runs once each time the locked branch enters composition,
                // not on every recomposition.
                LaunchedEffect(Unit) { synastrySheetVeilTrack(member) }
                Column(Modifier.fillMaxWidth().inkCard(soft = true).pressable { paywallOpen.value = true }.padding(14.dp)) {
                    Text(if (en) "Aura, rhythm and growing together — for members" else "气场、节奏与共修 —— 会员可读", color = LD.inkSoft, fontSize = 13.sp)
                    Text(if (en) "Unlock the deep reading" else "解锁深度解读", color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // The note row appears only for a positive friend id; for a null or non-positive id there
        // is nothing to attach a note to.
        if (fid != null && fid > 0) Text(note.value?.let { (if (en) "Note: " else "备注:") + it } ?: (if (en) "Add a note" else "加备注"),
            Modifier.pressable { noteOpen.value = true }.padding(vertical = 6.dp), color = LD.jadeInk, fontSize = 14.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            Text(if (fav.value) (if (en) "★ Favourite" else "★ 已收藏") else (if (en) "☆ Add to favourites" else "☆ 收藏"),
                Modifier.pressable {
                    // Taps are ignored while busy or without an id. busy is set synchronously
                    // before launching, so a quick double tap cannot start two toggles.
                    if (!busy.value && fid != null) {
                        busy.value = true
                        scope.launch { synastryFavoriteToggle(manual, fid, session, onChanged, fav, busy) }
                    }
                }.padding(vertical = 6.dp), color = LD.gold, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(if (manual) (if (en) "Remove…" else "移出…") else (if (en) "Unfriend…" else "解除好友…"),
                Modifier.pressable { removeConfirm.value = true }.padding(vertical = 6.dp), color = LD.cinnabar, fontSize = 14.sp)
        }
    }

    // The body helper returns a composable lambda, which is invoked at once inside the sheet.
    if (noteOpen.value) BondsSheet({ noteOpen.value = false }) {
        SynastryNoteBody(en, friend, fid, scope, session, onChanged, noteText, busy, note, noteOpen)()
    }
    if (paywallOpen.value) BondsSheet({ paywallOpen.value = false }, scroll = false) {
        // The paywall body gets the same member, loadingDeep and detail states that loadDeep
        // writes.
        SynastryPaywallBody(session, onChanged, scope, fid, paywallOpen, member, loadingDeep, detail)()
    }
    // Removal needs confirmation; only the confirm button receives onDissolve.
    if (removeConfirm.value) AlertDialog(
        onDismissRequest = { removeConfirm.value = false },
        confirmButton = { SynastryRemoveButton(fid, scope, manual, session, onChanged, onDissolve, busy, removeConfirm, en) },
        dismissButton = { CancelButton(removeConfirm, en) },
        title = { RemoveConfirmTitle(en) },
        text = { RemoveConfirmBody(manual, en) },
        containerColor = LD.paper,
    )
}
