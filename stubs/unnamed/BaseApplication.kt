// Stand-in for the maker's app framework base Application.
package unnamed

import android.app.Activity
import android.app.Application

/** The members the app overrides; the framework behind them is not here. */
abstract class BaseApplication : Application() {
    abstract fun getModules(): List<AppModule>

    abstract fun getAppType(): Int

    open fun getAppMode(): Int = 0

    abstract fun isDebug(): Boolean

    abstract fun getPrivacyUrl(): String?

    abstract fun getAppCode(): String?

    open fun getExcludedActivities(): MutableList<Class<out Activity>> = ArrayList()
}
