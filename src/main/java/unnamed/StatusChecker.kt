/*
 * Checks the first server entry from PromotionHelper: -3 when the list is null or empty, -2 when
 * the entry is null, -1 when its URL is empty, otherwise stores the URL and returns 1.
 */
package unnamed

import android.content.Context
import android.text.TextUtils

class StatusChecker(context: Context, i: Int) : BaseStatusChecker(context, i) {
    override fun checkStatus(): Int {
        val serverInfos = PromotionHelper.getServerInfos()
        if (serverInfos == null || serverInfos.isEmpty())
            return -3
        serverInfos[0]?.let {
            val url = it.getUrl()
            return when {
                url == null || TextUtils.isEmpty(url) -> -1
                else -> {
                    setUrl(url)
                    1
                }
            }
        } ?: return -2
    }

}
