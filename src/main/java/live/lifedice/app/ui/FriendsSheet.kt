package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.FriendRequestItem
import live.lifedice.app.data.FriendRequestResult
import live.lifedice.app.data.FriendRequestsResponse
import live.lifedice.app.data.FriendRespondResult
import live.lifedice.app.data.FriendSearchResponse
import live.lifedice.app.data.FriendSearchResult
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 连接朋友：收到的请求（接受 / 婉拒）与按名字找人、发请求；每次变动告诉 [onChanged]。 */
@Composable
internal fun FriendsSheet(session: Session, onChanged: () -> Unit) {
    val en = L.en
    val scope = rememberCoroutineScope()
    var requests by remember { mutableStateOf<List<FriendRequestItem>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<FriendSearchResult>?>(null) }
    var message by remember { mutableStateOf<String?>(null) }

    suspend fun loadRequests() {
        requests = try {
            Net.requestAs<FriendRequestsResponse>("/api/friends/requests", "GET", null, session.authToken).items.orEmpty()
        } catch (_: Exception) { requests }
    }
    fun act(job: suspend () -> String) {
        scope.launch {
            message = try { job() } catch (e: ApiException) { e.userMessage } catch (_: Exception) {
                if (en) "Can't connect — try again" else "连接失败,请重试"
            }
        }
    }
    LaunchedEffect(Unit) { loadRequests() }

    Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 26.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(if (en) "Add friends" else "连接朋友", color = LD.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
        if (requests.isNotEmpty()) Text(if (en) "Requests" else "好友请求", color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        requests.forEach { r ->
            PersonRow(r.name, if (en) r.classNameEn ?: r.className else r.className) {
                listOf("accept" to (if (en) "Accept" else "接受"), "decline" to (if (en) "Decline" else "婉拒")).forEach { (action, label) ->
                    Text(label, Modifier.pressable {
                        act {
                            val res = Net.requestAs<FriendRespondResult>("/api/friends/requests/${r.requestId}", "POST", mapOf("action" to action), session.authToken)
                            loadRequests(); onChanged()
                            if (res.status == "accepted") (if (en) "You and ${r.name} are now friends" else "你和 ${r.name} 成了好友")
                            else (if (en) "Declined" else "已婉拒")
                        }
                    }.padding(6.dp), color = if (action == "accept") LD.cinnabar else LD.inkMute, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        FormField(if (en) "Find a traveler" else "找旅者", null, if (en) "Their name or email" else "名字或邮箱", query) { query = it }
        Text(if (en) "Search" else "搜索", Modifier.pressable {
            act {
                results = Net.requestAs<FriendSearchResponse>("/api/friends/search?q=" + java.net.URLEncoder.encode(query.trim(), "UTF-8"),
                    "GET", null, session.authToken).results.orEmpty()
                if (results.isNullOrEmpty()) (if (en) "No one by that name" else "没找到这个人") else ""
            }
        }.padding(vertical = 6.dp), color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        results?.forEach { p ->
            PersonRow(p.name, if (en) p.classNameEn ?: p.className else p.className) {
                when (p.relation) {
                    "friend" -> Text(if (en) "Friends" else "已是好友", color = LD.inkMute, fontSize = 13.sp)
                    "pending" -> Text(if (en) "Requested" else "已发送", color = LD.inkMute, fontSize = 13.sp)
                    else -> Text(if (en) "Add" else "加好友", Modifier.pressable {
                        act {
                            val res = Net.requestAs<FriendRequestResult>("/api/friends/requests", "POST", mapOf("recipientId" to p.recipientId), session.authToken)
                            results = results?.map { if (it.recipientId == p.recipientId) it.copy(relation = if (res.status == "pending") "pending" else "friend") else it }
                            onChanged()
                            if (res.status == "pending") (if (en) "Request sent to ${p.name}" else "已向 ${p.name} 发出请求")
                            else (if (en) "You and ${p.name} are now friends" else "你和 ${p.name} 成了好友")
                        }
                    }.padding(6.dp), color = LD.cinnabar, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        message?.takeIf { it.isNotEmpty() }?.let { Text(it, color = LD.jadeInk, fontSize = 13.sp) }
    }
}

@Composable
private fun PersonRow(name: String?, className: String?, actions: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().inkCard(soft = true).padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name.orEmpty(), color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            className?.let { Text(it, color = LD.inkMute, fontSize = 12.sp) }
        }
        actions()
    }
}
