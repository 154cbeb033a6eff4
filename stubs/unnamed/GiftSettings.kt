// Stand-in for the promotion library's gift settings.
package unnamed

import android.content.Context

/** Gifts are off. */
object GiftSettings {
    fun isGiftEnabled(context: Context?): Boolean = false
}
