/*
 * Holds one process-wide Context that must be assigned before any read.
 */
package live.lifedice.app.data

import android.content.Context

object AppCtx {
    lateinit var app: Context
}
