/*
 * Creates the theme-coloured drawables used across the app: a plain colour fill, a tinted copy of
 * a resource, and a pressed-state button background.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

/** Drawables in the theme colour. */
object DrawableHelper {
    fun fromColor(color: Int): Drawable = ColorDrawable(color)

    /** A copy of the drawable tinted with the colour; the shared resource stays as it is. */
    fun getTintedDrawable(context: Context, resId: Int, color: Int): Drawable? =
        ContextCompat.getDrawable(context, resId)?.mutate()?.also { DrawableCompat.setTint(it, color) }

    /** A button background: the colour at a quarter opacity while pressed, clear otherwise. */
    fun createBackground(color: Int): Drawable = StateListDrawable().apply {
        // 0x40 is 64 of 255, about a quarter opacity; the colour's own alpha is replaced.
        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(ColorUtils.setAlphaComponent(color, 0x40)))
        // The empty state set matches every state, so it must be added after the pressed state;
        // StateListDrawable uses the first state that matches.
        addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
    }
}
