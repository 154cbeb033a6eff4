/*
 * Writes debug messages to logcat under the one tag "Equalizer".
 */
package unnamed

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("Equalizer", message)
    }
}
