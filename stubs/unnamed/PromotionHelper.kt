// Stand-in for the maker's promotion library (update server, promoted apps); there is no server.
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** No server and no promotion: "check update" opens the app's store page. */
object PromotionHelper {
    /** One update server entry. */
    class ServerInfo(private val url: String?) {
        fun getUrl(): String? = url
    }

    fun getServerInfos(): List<ServerInfo?>? = emptyList()

    fun isPiracyMode(): Boolean = false

    fun getGiftCount(): Int = PromotionManager.giftCount

    /** Opens the server's update link when the checker finds one, else the store page. */
    fun checkUpdate(activity: Activity) {
        val checker = StatusChecker(activity, 0)
        val uri = if (checker.checkStatus() == 1) Uri.parse(checker.getUrl())
        else MenuActions.storeUri(activity.packageName)
        MenuActions.open(activity, Intent(Intent.ACTION_VIEW, uri))
    }

    fun onMenuResume(activity: Activity?) {}

    /** There is nothing to promote, so the promotion row is hidden. */
    fun showPromotion(activity: Activity?, layout: View?, icon: ImageView?, text: TextView?) {
        layout?.visibility = View.GONE
    }
}
