package unnamed

import android.app.Activity
import com.fenvaro.marquee.MarqueeSmallCircleView

/** The menu's edge-light colour dot. */
object MarqueeViewHelper {
    /** Colours the dot with the marquee accent colour, else the theme colour. */
    fun initSmallCircle(activity: Activity?, view: MarqueeSmallCircleView?) {
        view?.setCircleColor(MarqueeSettings.current.accentColor ?: SystemUtil.theme.accentColor)
    }
}
