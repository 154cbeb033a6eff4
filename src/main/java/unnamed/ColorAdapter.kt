/*
 * Shows the theme palette in a RecyclerView. Each row's swatch and ring are drawn in code as oval
 * GradientDrawables rather than taken from resources. Clicks go to one listener, which is told
 * whether the custom swatch or a fixed colour was hit. The host moves the ring with
 * setSelectedPosition, which rebinds every row so the old ring is cleared and the new one drawn.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The theme palette: COLORS as round swatches, the last one the custom colour (marked "+"). The
 * selected swatch gets a ring.
 */
class ColorAdapter(private val context: Context) : RecyclerView.Adapter<ColorAdapter.Holder>() {

    /**
     * Both callbacks receive the adapter position, which is also the index into COLORS.
     */
    interface OnItemClickListener {
        fun onCustomColorClick(colorIndex: Int)
        fun onColorClick(colorIndex: Int)
    }

    private var listener: OnItemClickListener? = null
    /**
     * -1 matches no position, so no ring shows until a selection is set.
     */
    private var selectedPosition = -1

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Every row is rebound because the previously selected row is not tracked, so its ring
        // could not otherwise be hidden.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun getItemCount(): Int = COLORS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)
        val holder = Holder(view)
        view.setOnClickListener {
            // The position is read at click time, not at creation, because a holder is reused for
            // other rows; NO_POSITION (during a pending layout or after removal) is ignored.
            val position = holder.bindingAdapterPosition
            when {
                position == RecyclerView.NO_POSITION -> Unit
                position == CUSTOM_INDEX -> listener?.onCustomColorClick(position)
                else -> listener?.onColorClick(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The custom swatch shows the colour the user picked, once the theme list holds it.
        val color = if (position == CUSTOM_INDEX)
            // Falls back to the grey default when the theme list is null or has no entry at this
            // index.
            SystemUtil.colorList?.getOrNull(position)?.accentColor ?: COLORS[position]
        else COLORS[position]
        holder.swatch.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
        val density = context.resources.displayMetrics.density
        holder.ring.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            val ringColor = ContextCompat.getColor(context, R.color.uikit_color_ring)
            // Stroke is 2 dp, never under 1 px: density 0.75 gives 1.5, cut to 1; density 3 gives
            // 6 px.
            setStroke((2 * density).toInt().coerceAtLeast(1), ringColor)
        }
        // INVISIBLE rather than GONE keeps the ring's space, so rows stay the same size whether
        // selected or not.
        holder.ring.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        holder.customMark.visibility = if (position == CUSTOM_INDEX) View.VISIBLE else View.GONE
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: View = view.findViewById(R.id.v_color)
        val ring: View = view.findViewById(R.id.v_color_ring)
        val customMark: TextView = view.findViewById(R.id.tv_color_custom)
    }

    companion object {
        /** Nine theme colours, then the default of the custom colour (the last index). */
        val COLORS = intArrayOf(
            0xFF00BCD4.toInt(), // cyan
            0xFF2196F3.toInt(), // blue
            0xFF3F51B5.toInt(), // indigo
            0xFF9C27B0.toInt(), // purple
            0xFFE91E63.toInt(), // pink
            0xFFF44336.toInt(), // red
            0xFFFF9800.toInt(), // orange
            0xFFFFEB3B.toInt(), // yellow
            0xFF4CAF50.toInt(), // green
            0xFF9E9E9E.toInt()  // custom default: grey
        )

        /**
         * With ten colours this is 9; adding colours moves the custom swatch to the new last
         * index.
         */
        private val CUSTOM_INDEX = COLORS.size - 1
    }
}
