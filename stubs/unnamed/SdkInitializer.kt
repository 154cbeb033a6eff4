// Stand-in for the maker's SDK start-up; there is no SDK to start.
package unnamed

import android.app.Application

/** Does nothing. */
object SdkInitializer {
    fun init(application: Application) {}
}
