// Stand-in for the maker's update-status checker base class.
package unnamed

import android.content.Context

/** checkStatus() is the subclass's; a found update link is kept in url. */
abstract class BaseStatusChecker(context: Context, i: Int) {
    private var url: String? = null

    abstract fun checkStatus(): Int

    fun setUrl(url: String?) {
        this.url = url
    }

    fun getUrl(): String? = url
}
