/*
 * Opens store pages, the privacy link and a mail draft through activity intents; open logs and
 * drops the case where no app handles the intent.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import net.fenvaro.eq.bassbooster.EqualizerApp

/** The menu's outgoing pages: the pro version, the privacy policy and feedback mail. */
object MenuActions {
    fun openProVersion(activity: Activity) = open(activity, Intent(Intent.ACTION_VIEW, storeUri(activity.packageName + ".pro")))

    fun openPrivacyPolicy(activity: Activity?) {
        // Nothing opens without an app instance or a privacy URL.
        val url = EqualizerApp.getInstance()?.getPrivacyUrl() ?: return
        activity?.let { open(it, Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    fun sendFeedback(activity: Activity?) {
        activity ?: return
        // The mailto: has no address, so the mail app asks for the recipient; the subject ends in
        // the app code, or in "null" without an app instance.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, "Feedback " + EqualizerApp.getInstance()?.getAppCode())
        open(activity, intent)
    }

    fun storeUri(packageName: String): Uri = Uri.parse("market://details?id=$packageName")

    fun open(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
