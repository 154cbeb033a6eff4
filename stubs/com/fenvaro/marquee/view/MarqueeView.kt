// Stand-in for the marquee (edge-light) library's MarqueeView, which cannot be had here.
package com.fenvaro.marquee.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

/** Draws an edge-light border in the given colours, turning around the screen while playing. */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val rotation = Matrix()
    private var colors = IntArray(0)
    private var angle = 0f

    var isPlaying = false
        private set

    fun setColors(vararg colors: Int) {
        this.colors = colors
        invalidate()
    }

    fun start() {
        isPlaying = true
        invalidate()
    }

    fun stop() {
        isPlaying = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!isPlaying || colors.isEmpty()) return
        val cx = width / 2f
        val cy = height / 2f
        // A sweep gradient needs two colours and closes its ring on the first one.
        val ring = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors + colors[0]
        rotation.setRotate(angle, cx, cy)
        paint.shader = SweepGradient(cx, cy, ring, null).apply { setLocalMatrix(rotation) }
        val inset = paint.strokeWidth / 2
        canvas.drawRect(inset, inset, width - inset, height - inset, paint)
        angle = (angle + 3f) % 360f
        postInvalidateOnAnimation()
    }
}
