/*
 * A process-wide slot filled once by attach; later attaches replace it.
 */
package unnamed

import android.content.Context

/**
 * Keeps the context attached in Application.attachBaseContext; AppConfig falls back to it until
 * its own init runs.
 */
object ContextHelper {
    var context: Context? = null
        private set

    fun attach(context: Context) {
        this.context = context
    }
}
