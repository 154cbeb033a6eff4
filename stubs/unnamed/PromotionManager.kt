// Stand-in for the maker's promotion library (gift list, promotion requests); there is no server.
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context

/** Keeps the gift list it is given; no requests are pending; back finishes the activity. */
object PromotionManager {
    private var gifts: List<GiftItem> = emptyList()

    val giftCount: Int get() = gifts.size

    fun hasPendingRequest(): Boolean = false

    fun handlePendingRequest(activity: Activity) {}

    fun isGiftDotDisabled(): Boolean = true

    fun isGiftDotDismissed(context: Context): Boolean = false

    fun release(application: Application) {
        gifts = emptyList()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {}

    fun onBackPressed(activity: Activity) {
        activity.finish()
    }

    fun setGiftList(list: List<GiftItem>) {
        gifts = ArrayList(list)
    }

    fun preload(activity: Activity) {}
}
