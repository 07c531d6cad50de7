/*
 * Bundles an access token and four mutable state holders so a caller can run load with them by
 * invoking the object.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CharacterMe

class AccountSheetLoader(

    private val token: String,
    private val character: MutableState<CharacterMe?>,
    private val billing: MutableState<BillingMe?>,
    private val inviteCode: MutableState<String?>,
    private val loading: MutableState<Boolean>
) {
    /**
     * Calling the instance forwards the stored values to load.
     */
    suspend operator fun invoke() = load(token, character, billing, inviteCode, loading)
}
