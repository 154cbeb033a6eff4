package unnamed

import android.graphics.Color

/** Colours of the ColorPickerDialog: its background and the accent of the OK button and bars. */
class PickerStyle(val backgroundColor: Int, val accentColor: Int)

class PickerStyleBuilder {
    private var backgroundColor = Color.WHITE
    private var accentColor = ColorAdapter.COLORS[0]

    fun setBackgroundColor(color: Int): PickerStyleBuilder = apply { backgroundColor = color }

    fun setAccentColor(color: Int): PickerStyleBuilder = apply { accentColor = color }

    fun build(): PickerStyle = PickerStyle(backgroundColor, accentColor)
}
