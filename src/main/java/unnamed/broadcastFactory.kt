/*
 * Makes intents for an action, addressed only to receivers in the app's own package.
 */
package unnamed

import android.content.Context
import android.content.Intent

/** Builds the broadcasts to the app's widgets, kept inside the app. */
object broadcastFactory {
    fun createIntent(context: Context, action: String): Intent = Intent(action).setPackage(context.packageName)
}
