package net.fenvaro.eq.bassbooster.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random
import unnamed.SystemUtil

/** Small spectrum animation: a few bars whose heights change about every 100 ms while running. */
class EqualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var heights = FloatArray(0)
    private val tick = object : Runnable {
        override fun run() {
            for (i in heights.indices) {
                heights[i] = 0.2f + Random.nextFloat() * 0.8f
            }
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    /** Starts the loop; bass shows fewer, wider bars. */
    fun start(bass: Boolean) {
        removeCallbacks(tick)
        heights = FloatArray(if (bass) 3 else 5)
        post(tick)
    }

    /** Stops the loop and clears the bars. */
    fun stop() {
        removeCallbacks(tick)
        heights = FloatArray(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (heights.isEmpty()) {
            return
        }
        paint.color = SystemUtil.theme.accentColor
        val left = paddingLeft.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val innerHeight = bottom - paddingTop
        val slot = (width - paddingLeft - paddingRight) / heights.size.toFloat()
        val gap = slot * 0.25f
        for (i in heights.indices) {
            val x = left + i * slot
            canvas.drawRect(x + gap / 2, bottom - innerHeight * heights[i], x + slot - gap / 2, bottom, paint)
        }
    }

    private companion object {
        const val FRAME_MS = 100L
    }
}
