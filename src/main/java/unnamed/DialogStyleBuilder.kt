/*
 * Collects nullable colours through chained setters; build() then replaces the one shared style
 * that EditDialog reads each time it starts. Because the style is read at start, a dialog already
 * showing keeps its old colours until it is shown again.
 */
package unnamed

/**
 * Colours of the preset dialogs. build() makes them the style every EditDialog uses when shown;
 * colours left unset keep the dialog theme's own.
 */
class DialogStyleBuilder {
    /**
     * null means unset; EditDialog skips that colour and keeps the theme's.
     */
    private var backgroundColor: Int? = null
    private var textColor: Int? = null
    private var positiveColor: Int? = null
    private var highlightColor: Int? = null
    private var negativeColor: Int? = null

    fun setBackgroundColor(color: Int): DialogStyleBuilder = apply { backgroundColor = color }

    fun setTextColor(color: Int): DialogStyleBuilder = apply { textColor = color }

    fun setPositiveColor(color: Int): DialogStyleBuilder = apply { positiveColor = color }

    /** Tint of the name field. */
    fun setHighlightColor(color: Int): DialogStyleBuilder = apply { highlightColor = color }

    fun setNegativeColor(color: Int): DialogStyleBuilder = apply { negativeColor = color }

    fun build() {
        // This replaces any earlier style in full, so a colour not set on this builder goes back
        // to null even if an earlier build set it.
        current = DialogStyle(
            backgroundColor, textColor, positiveColor, highlightColor, negativeColor
        )
    }

    class DialogStyle(
        val backgroundColor: Int?,
        val textColor: Int?,
        val positiveColor: Int?,
        val highlightColor: Int?,
        val negativeColor: Int?
    )

    companion object {
        /** The style last built, or null for the theme's own colours. */
        var current: DialogStyle? = null
            private set
    }
}
