// Stand-in for the maker's activation (licence) check.
package unnamed

import android.content.Context

/** Always answers not activated. */
object ActivationChecker {
    fun isNormalActivated(context: Context?): Boolean = false
}
