/*
 * A process-wide holder reached through getInstance: getContext returns the context given to init,
 * or ContextHelper's context while init has not yet run.
 */
package unnamed

import android.content.Context

/**
 * Holds the application context for code that has no context of its own (database build, band
 * count). Until init runs, the context attached through ContextHelper is returned.
 */
class AppConfig {
    private var context: Context? = null

    fun init(context: Context) {
        // The application context is kept rather than the passed one, so an activity is not held
        // past its life; the passed context is kept only when it has no application context.
        this.context = context.applicationContext ?: context
    }

    fun getContext(): Context? = context ?: ContextHelper.context

    companion object {
        private val instance = AppConfig()

        fun getInstance(): AppConfig = instance
    }
}
