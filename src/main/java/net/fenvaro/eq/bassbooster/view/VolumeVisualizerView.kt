package net.fenvaro.eq.bassbooster.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random
import unnamed.SystemUtil

/** Vertical level meter of stacked segments, animated while running. */
class VolumeVisualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = SystemUtil.theme.accentColor
    private var litSegments = 0
    private val tick = object : Runnable {
        override fun run() {
            litSegments = (SEGMENTS * (0.3f + Random.nextFloat() * 0.7f)).toInt()
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    fun start() {
        removeCallbacks(tick)
        post(tick)
    }

    /** Stops the loop and empties the meter. */
    fun stop() {
        removeCallbacks(tick)
        litSegments = 0
        invalidate()
    }

    fun setTheme(color: Int) {
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val slot = (bottom - paddingTop) / SEGMENTS
        val dim = Color.argb(50, Color.red(color), Color.green(color), Color.blue(color))
        for (i in 0 until SEGMENTS) {
            paint.color = if (i < litSegments) color else dim
            val segmentBottom = bottom - i * slot
            canvas.drawRect(left, segmentBottom - slot * 0.7f, right, segmentBottom, paint)
        }
    }

    private companion object {
        const val SEGMENTS = 12
        const val FRAME_MS = 100L
    }
}
