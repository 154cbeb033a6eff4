/*
 * Application class that supplies BaseApplication with its module list and fixed app settings. At
 * startup it stores the instance, then initializes configuration, the equalizer tables, a disabled
 * feature flag and the SDK. getInstance returns null until onCreate has run.
 */
package net.fenvaro.eq.bassbooster

import android.app.Activity
import android.content.Context
import com.fenvaro.marquee.MarqueeOnePixelActivity
import unnamed.AppConfig
import unnamed.AppModule
import unnamed.BaseApplication
import unnamed.ContextHelper
import unnamed.FeatureConfig
import unnamed.ModuleRegistry
import unnamed.SdkInitializer

open class EqualizerApp : BaseApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextHelper.attach(this)
    }

    override fun getModules(): List<AppModule> {
        // Only registry entries that are AppModule instances are kept; any other entries are
        // dropped without error.
        return ModuleRegistry.getModules().filterIsInstance<AppModule>()
    }

    override fun getAppType(): Int {
        return 1
    }

    override fun getAppMode(): Int {
        return super.getAppMode()
    }

    override fun isDebug(): Boolean {
        return false
    }

    override fun getPrivacyUrl(): String? {
        return "https://privacy-policy.example/text/eq6.txt"
    }

    override fun getAppCode(): String? {
        return "EQ6"
    }

    override fun getExcludedActivities(): MutableList<Class<out Activity>> {
        // A new ArrayList is built, so adding the one-pixel activity leaves the list returned by
        // the superclass untouched.
        val list = ArrayList<Class<out Activity>>(super.getExcludedActivities())
        list.add(MarqueeOnePixelActivity::class.java)
        return list
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // This must run before createTables, because the builder takes its context from AppConfig.
        AppConfig.getInstance().init(this)
        EqualizerDatabase.createTables()
        FeatureConfig.getInstance().setEnabled(false)
        SdkInitializer.init(this)
    }

    companion object {
        private var instance: EqualizerApp? = null

        @Synchronized
        fun getInstance(): EqualizerApp? = instance
    }
}
