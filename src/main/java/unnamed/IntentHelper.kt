/*
 * Builds an explicit Intent that targets the given component class.
 */
package unnamed

import android.content.Context
import android.content.Intent

object IntentHelper {
    fun create(context: Context, cls: Class<*>) = Intent(context, cls)
}
