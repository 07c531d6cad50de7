/*
 * Keeps one token string, preferring encrypted preferences and falling back to plain private
 * preferences when the encrypted store cannot be built. Reading moves any plain copy into the
 * encrypted store first, writing deletes the plain copy after saving, and clearing removes both.
 */
package live.lifedice.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object TokenStore {
    private const val KEY = "token"

    /**
     * Built once on first use; any exception while creating the key or file leaves it null for the
     * process lifetime, so every later call goes to plainPrefs.
     */
    private val securePrefs: SharedPreferences? by lazy {
        try {
            val masterKey = MasterKey.Builder(AppCtx.app)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                AppCtx.app,
                "lifedice_secure",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (_: Exception) {
            null
        }
    }

    private val plainPrefs: SharedPreferences
        get() = AppCtx.app.getSharedPreferences("lifedice", Context.MODE_PRIVATE)

    fun read(): String? {
        val sp = securePrefs
        if (sp == null) {
            // Fallback to plaintext SharedPreferences
            return plainPrefs.getString(KEY, null)
        }
        // One-time migration from plaintext to encrypted storage
        plainPrefs.getString(KEY, null)?.let { plainToken ->
            sp.edit().putString(KEY, plainToken).apply()
            // The migrated plain value overwrites any token already in the encrypted store.
            plainPrefs.edit().remove(KEY).apply()
        }
        return sp.getString(KEY, null)
    }

    fun write(token: String) {
        val sp = securePrefs
        if (sp == null) {
            // Fallback to plaintext SharedPreferences
            plainPrefs.edit().putString(KEY, token).apply()
            return
        }
        sp.edit().putString(KEY, token).apply()
        // Cleanup plaintext if present
        plainPrefs.edit().remove(KEY).apply()
    }

    fun clear() {
        // If the encrypted store failed to build, only the plain copy is removed.
        securePrefs?.edit()?.remove(KEY)?.apply()
        plainPrefs.edit().remove(KEY).apply()
    }
}
