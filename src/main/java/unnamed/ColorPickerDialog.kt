/*
 * A colour picker dialog that keeps the colour as HSV plus a separate alpha and rebuilds the ARGB
 * value whenever it is read. Each input (the four bars and the hex field) writes into that state
 * and then calls showColor to refresh the other views. The updating flag stops those programmatic
 * refreshes from firing the listeners again and looping. The listener must be set before OK is
 * pressed, because OK reads the current colour, reports it with its hex text, and then dismisses,
 * which also triggers onDismiss.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.graphics.ColorUtils
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * Picks a colour from hue, saturation and brightness bars, with an optional opacity bar and hex
 * field (#AARRGGBB). OK reports the colour and closes; any close reports onDismiss.
 */
class ColorPickerDialog(context: Context, initialColor: Int, style: PickerStyle) :
    AppCompatDialog(context) {

    interface OnColorChangedListener {
        fun onColorChanged(color: Int, colorStr: String)
        fun onDismiss()
    }

    private var listener: OnColorChangedListener? = null
    private val hsv = FloatArray(3)
    /**
     * Alpha is kept apart from hsv (0..255) because colorToHSV drops it.
     */
    private var alpha = Color.alpha(initialColor)
    // Set while the views are updated from code, so their own listeners don't feed back.
    private var updating = false

    private val preview: View
    private val hueBar: SeekBar
    private val saturationBar: SeekBar
    private val valueBar: SeekBar
    private val alphaLabel: TextView
    private val alphaBar: SeekBar
    private val hexInput: EditText

    /**
     * Computed on every read from alpha and hsv, so it always reflects the latest bar or hex
     * change.
     */
    val color: Int
        get() = Color.HSVToColor(alpha, hsv)

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_color_picker)
        // Fills hsv with hue in degrees (0..360) and saturation and value in 0..1.
        Color.colorToHSV(initialColor, hsv)
        preview = findViewById(R.id.v_picker_preview)!!
        hueBar = findViewById(R.id.sb_picker_hue)!!
        saturationBar = findViewById(R.id.sb_picker_saturation)!!
        valueBar = findViewById(R.id.sb_picker_value)!!
        alphaLabel = findViewById(R.id.tv_picker_alpha)!!
        alphaBar = findViewById(R.id.sb_picker_alpha)!!
        hexInput = findViewById(R.id.et_picker_hex)!!
        val okButton: Button = findViewById(R.id.btn_picker_ok)!!

        val barListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores changes made by showColor itself; setting progress from code fires this
                // listener too.
                if (updating) return
                when (seekBar) {
                    hueBar -> hsv[0] = progress.toFloat()
                    // The bar is read as a percentage: progress 50 gives saturation 0.5.
                    saturationBar -> hsv[1] = progress / 100f
                    valueBar -> hsv[2] = progress / 100f
                    alphaBar -> alpha = progress
                }
                // The bars are left alone because the moving bar is the source; only the preview
                // and hex text follow.
                showColor(updateBars = false, updateHex = true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        for (bar in listOf(hueBar, saturationBar, valueBar, alphaBar)) {
            bar.setOnSeekBarChangeListener(barListener)
        }
        hexInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (updating) return
                // Trimmed and stripped of '#', so " #ff8800 " is read as "ff8800".
                val text = s.toString().trim().removePrefix("#")
                // Only a complete RRGGBB or AARRGGBB changes the colour.
                if (!HEX.matches(text)) return
                // A six-digit value parses as opaque: "FF0000" gives alpha 255 and hsv (0, 1, 1).
                val parsed = Color.parseColor("#$text")
                Color.colorToHSV(parsed, hsv)
                alpha = Color.alpha(parsed)
                // The hex field is not rewritten, so the text being typed is left as it is while
                // the bars follow.
                showColor(updateBars = true, updateHex = false)
            }
        })
        okButton.setOnClickListener {
            val picked = color
            // Reported as eight uppercase hex digits: opaque red gives "#FFFF0000".
            listener?.onColorChanged(picked, String.format("#%08X", picked))
            dismiss()
        }
        // Runs on every close, OK included, so onDismiss follows onColorChanged when OK is
        // pressed.
        setOnDismissListener { listener?.onDismiss() }

        // Style: background, readable text on it, accent on the OK button and the bars.
        findViewById<View>(R.id.ll_picker_root)!!.setBackgroundColor(style.backgroundColor)
        // Black text when the background's relative luminance is above 0.5, white otherwise.
        val light = ColorUtils.calculateLuminance(style.backgroundColor) > 0.5
        val textColor = if (light) Color.BLACK else Color.WHITE
        for (id in intArrayOf(
            R.id.tv_picker_title, R.id.tv_picker_hue, R.id.tv_picker_saturation,
            R.id.tv_picker_value, R.id.tv_picker_alpha
        )) {
            findViewById<TextView>(id)?.setTextColor(textColor)
        }
        hexInput.setTextColor(textColor)
        okButton.setTextColor(style.accentColor)
        val accentList = ColorStateList.valueOf(style.accentColor)
        for (bar in listOf(hueBar, saturationBar, valueBar, alphaBar)) {
            bar.progressTintList = accentList
            bar.thumbTintList = accentList
        }
        // Fills the bars and hex field from the initial colour after the listeners are attached;
        // updating keeps this from writing back into the state.
        showColor(updateBars = true, updateHex = true)
    }

    fun setOnColorChangedListener(l: OnColorChangedListener) {
        listener = l
    }

    fun setAlphaSliderVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        alphaLabel.visibility = visibility
        alphaBar.visibility = visibility
    }

    fun setHexInputVisible(visible: Boolean) {
        hexInput.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showColor(updateBars: Boolean, updateHex: Boolean) {
        updating = true
        preview.setBackgroundColor(color)
        if (updateBars) {
            // Rounded to whole units: hue 212.6 becomes 213, and saturation 0.456 becomes progress
            // 46.
            hueBar.progress = Math.round(hsv[0])
            saturationBar.progress = Math.round(hsv[1] * 100)
            valueBar.progress = Math.round(hsv[2] * 100)
            alphaBar.progress = alpha
        }
        // setText would normally reach afterTextChanged, but updating is still true, so the colour
        // is not parsed back from the text.
        if (updateHex) hexInput.setText(String.format("#%08X", color))
        // Cleared only after every view is set, so none of their listeners act on a partly updated
        // state.
        updating = false
    }

    companion object {
        /**
         * matches() checks the whole string, so only lengths 6 and 8 pass; 7 digits or any stray
         * character are rejected.
         */
        private val HEX = Regex("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")
    }
}
