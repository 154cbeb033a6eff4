package unnamed

import android.app.Activity
import android.content.Intent

/** Opens the app's store page for a rating. */
object RateHelper {
    fun rate(activity: Activity?) {
        activity?.let { MenuActions.open(it, Intent(Intent.ACTION_VIEW, MenuActions.storeUri(it.packageName))) }
    }
}
