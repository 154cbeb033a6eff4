// Stand-in for the marquee (edge-light) library's settings screen.
package com.fenvaro.marquee.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import unnamed.MarqueeSettings

/** Shows the current edge-light settings; back returns RESULT_OK. */
class MarqueeSettings3Activity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val s = MarqueeSettings.current
        val text = TextView(this).apply {
            setTextColor(Color.WHITE)
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            text = "Edge lighting: ${if (s.marqueeEnabled) "on" else "off"}\n" +
                "Accent colour: ${s.accentColorHex ?: "-"}\n" +
                "Auto colour: ${if (s.autoColor) "on" else "off"}\n" +
                "Colours: ${listOf(s.firstColor, s.secondColor, s.thirdColor).joinToString { hex(it) }}"
        }
        setContentView(ScrollView(this).apply {
            setBackgroundColor(s.contentBackgroundColor)
            addView(text)
        })
    }

    private fun hex(d: Drawable?) = (d as? ColorDrawable)?.let { String.format("#%08X", it.color) } ?: "-"

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
