/*
 * Holds the edge-light settings as plain mutable fields on a single shared object. A Builder
 * queues one edit lambda per setter call, and build applies them in call order to that shared
 * instance. So a later setter for the same field wins, and fields the builder never touched keep
 * whatever an earlier build left there.
 */
package unnamed

import android.graphics.drawable.Drawable

/**
 * The edge-light (marquee) settings: one [current] instance that the marquee views and the
 * settings screen read. A [Builder] records the values set on it and build() writes them there.
 */
class MarqueeSettings {
    var marqueeEnabled = true
    var autoColor = false
    /**
     * Null means no marquee accent, and MarqueeHelper and MarqueeViewHelper then fall back to the
     * theme colour.
     */
    var accentColor: Int? = null
    var accentColorHex: String? = null
    var backgroundColor = 0
    var contentBackgroundColor = 0
    var seekBarOffColor = 0
    var seekBarBackgroundColor = 0
    var seekBarThumbOffColor = 0
    var seekBarProgressColor = 0
    var seekBarThumbColor = 0
    /**
     * The three colour slots count only when they are ColorDrawables; MarqueeHelper takes their
     * colours and skips any other drawable.
     */
    var firstColor: Drawable? = null
    var secondColor: Drawable? = null
    var thirdColor: Drawable? = null
    var switchOnDrawable: Drawable? = null
    var switchOffDrawable: Drawable? = null
    var checkOnDrawable: Drawable? = null
    var checkOffDrawable: Drawable? = null
    var switchEnabled = false

    class Builder {
        /**
         * Edits are kept, not applied, until build; building the same builder twice applies them
         * all again.
         */
        private val edits = ArrayList<MarqueeSettings.() -> Unit>()

        private fun edit(e: MarqueeSettings.() -> Unit) = apply { edits.add(e) }

        fun setMarqueeEnabled(b: Boolean) = edit { marqueeEnabled = b }
        fun setAutoColor(b: Boolean) = edit { autoColor = b }
        fun setAccentColor(c: Int) = edit { accentColor = c }
        fun setAccentColorHex(s: String) = edit { accentColorHex = s }
        fun setBackgroundColor(c: Int) = edit { backgroundColor = c }
        fun setContentBackgroundColor(c: Int) = edit { contentBackgroundColor = c }
        fun setSeekBarOffColor(c: Int) = edit { seekBarOffColor = c }
        fun setSeekBarBackgroundColor(c: Int) = edit { seekBarBackgroundColor = c }
        fun setSeekBarThumbOffColor(c: Int) = edit { seekBarThumbOffColor = c }
        fun setSeekBarProgressColor(c: Int) = edit { seekBarProgressColor = c }
        fun setSeekBarThumbColor(c: Int) = edit { seekBarThumbColor = c }
        fun setFirstColor(d: Drawable) = edit { firstColor = d }
        fun setSecondColor(d: Drawable) = edit { secondColor = d }
        fun setThirdColor(d: Drawable) = edit { thirdColor = d }
        fun setSwitchOnDrawable(d: Drawable?) = edit { switchOnDrawable = d }
        fun setSwitchOffDrawable(d: Drawable?) = edit { switchOffDrawable = d }
        fun setCheckOnDrawable(d: Drawable?) = edit { checkOnDrawable = d }
        fun setCheckOffDrawable(d: Drawable?) = edit { checkOffDrawable = d }
        fun setSwitchEnabled(b: Boolean) = edit { switchEnabled = b }

        /** Writes the values set on this builder into [current] and returns it. */
        fun build(): MarqueeSettings = current.apply { edits.forEach { it() } }
    }

    companion object {
        /**
         * Created once with the field defaults; every build writes into this same object rather
         * than making a new one.
         */
        val current = MarqueeSettings()
    }
}
