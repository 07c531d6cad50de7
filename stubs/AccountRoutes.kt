// Stand-in for the app's server, used by the tests and the start command: the account's invite code.
package live.lifedice.app.stubs

import live.lifedice.app.data.InviteResponse

/** A user's own invite code: stable, derived from the id. */
fun inviteCodeOf(u: StubUser): String = "LD" + (u.id * 7919 + 46656).toString(36).uppercase()

internal fun installAccountRoutes() {
    StubServer.route("GET", "/api/invite") { call ->
        call.okAs(InviteResponse(inviteCodeOf(call.requireUser())))
    }
}
