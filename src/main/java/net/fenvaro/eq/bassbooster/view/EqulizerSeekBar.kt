package net.fenvaro.eq.bassbooster.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R
import kotlin.math.roundToInt
import unnamed.SystemUtil

/** Vertical band bar: level in millibels within [-1500, 1500], in steps of 100. */
class EqulizerSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Touch and level callbacks of the bar. */
    interface Listener {
        fun onTouchDown()
        fun onTouchUp()
        fun onValueCommit()
        fun onProgressChanged(progress: Int, fromUser: Boolean)
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val offColor = ContextCompat.getColor(context, R.color.arc_progress_off)
    private val thumbRadius = 9f * resources.displayMetrics.density
    private var listener: Listener? = null
    private var level = 0
    private var eqEnabled = true
    private var touching = false

    /** The bars are inflated without a parent, so a bar takes its own width: 56 dp. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize((56 * resources.displayMetrics.density).toInt(), widthMeasureSpec)
        setMeasuredDimension(width, getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    fun setOnSeekBarChangeListener(l: Listener) {
        listener = l
    }

    fun setLevel(level: Int, notify: Boolean) = applyLevel(level, notify, false, true)

    fun setLevelSilently(level: Int, notify: Boolean, fromUser: Boolean) =
        applyLevel(level, notify, fromUser, true)

    /** Stores the level clamped and snapped to 100 mB, then optionally notifies and redraws. */
    fun applyLevel(level: Int, notify: Boolean, fromUser: Boolean, redraw: Boolean) {
        this.level = ((level / 100f).roundToInt() * 100).coerceIn(MIN_LEVEL, MAX_LEVEL)
        if (notify) {
            listener?.onProgressChanged(this.level, fromUser)
        }
        if (redraw) {
            invalidate()
        }
    }

    /** A disabled bar draws greyed and ignores touches. */
    fun setEqEnable(enabled: Boolean) {
        eqEnabled = enabled
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = if (eqEnabled) SystemUtil.theme.accentColor else offColor
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val barWidth = thumbRadius * 0.6f
        trackPaint.strokeWidth = barWidth
        trackPaint.color = Color.argb(60, Color.red(color), Color.green(color), Color.blue(color))
        canvas.drawLine(cx, levelToY(MAX_LEVEL), cx, levelToY(MIN_LEVEL), trackPaint)
        val zeroY = levelToY(0)
        canvas.drawLine(cx - thumbRadius, zeroY, cx + thumbRadius, zeroY, trackPaint)
        val levelY = levelToY(level)
        fillPaint.strokeWidth = barWidth
        fillPaint.color = color
        canvas.drawLine(cx, zeroY, cx, levelY, fillPaint)
        thumbPaint.color = color
        canvas.drawCircle(cx, levelY, thumbRadius, thumbPaint)
        thumbPaint.color = Color.WHITE
        canvas.drawCircle(cx, levelY, thumbRadius * 0.45f, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!eqEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                listener?.onTouchDown()
            }
            MotionEvent.ACTION_MOVE -> {
                val newLevel = yToLevel(event.y)
                if (newLevel != level) {
                    applyLevel(newLevel, true, true, true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (touching) {
                touching = false
                listener?.onValueCommit()
                listener?.onTouchUp()
            }
        }
        return true
    }

    private fun levelToY(level: Int): Float {
        val top = paddingTop + thumbRadius
        val span = height - paddingBottom - thumbRadius - top
        return top + span * (MAX_LEVEL - level) / (MAX_LEVEL - MIN_LEVEL).toFloat()
    }

    private fun yToLevel(y: Float): Int {
        val top = paddingTop + thumbRadius
        val span = height - paddingBottom - thumbRadius - top
        val fraction = ((y - top) / span).coerceIn(0f, 1f)
        return ((MAX_LEVEL - fraction * (MAX_LEVEL - MIN_LEVEL)) / 100f).roundToInt() * 100
    }

    private companion object {
        const val MIN_LEVEL = -1500
        const val MAX_LEVEL = 1500
    }
}
