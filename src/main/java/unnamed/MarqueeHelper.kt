package unnamed

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.fenvaro.marquee.view.MarqueeView

/** Shows the main screen's edge light in the current [MarqueeSettings] colours. */
object MarqueeHelper {
    private var view: MarqueeView? = null

    /** Visible when asked and the edge light is enabled; the colours are refreshed each time. */
    fun update(activity: Activity?, marqueeView: MarqueeView?, visible: Boolean) {
        val v = marqueeView ?: return
        view = v
        v.setColors(*colors())
        v.visibility = if (visible && MarqueeSettings.current.marqueeEnabled) View.VISIBLE else View.GONE
    }

    fun setPlaying(activity: Activity?, marqueeView: MarqueeView?, playing: Boolean) {
        val v = marqueeView ?: return
        view = v
        if (playing) v.start() else v.stop()
    }

    fun release() {
        view?.stop()
        view = null
    }

    /** The three set colours, else the marquee accent colour, else the theme colour. */
    private fun colors(): IntArray {
        val s = MarqueeSettings.current
        val set = listOf(s.firstColor, s.secondColor, s.thirdColor).mapNotNull { (it as? ColorDrawable)?.color }
        return if (set.isNotEmpty()) set.toIntArray()
        else intArrayOf(s.accentColor ?: SystemUtil.theme.accentColor)
    }
}
