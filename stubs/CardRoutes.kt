// Stand-in for the app's server, used by the tests and the start command: the user's own invite
// code, derived from the stored account (not the real code scheme).
package live.lifedice.app.stubs

import live.lifedice.app.data.InviteResponse

/** The invite code of [u]: its id and identifier, in base 36. */
private fun inviteCodeOf(u: StubUser): String =
    ((u.id * 7919L + u.identifier.length * 104729L) % 1_679_616L + 46_656L).toString(36).uppercase()

internal fun installCardShareRoutes() {
    StubServer.route("GET", "/api/invite") { call ->
        call.okAs(InviteResponse(inviteCodeOf(call.requireUser())))
    }
}
