/*
 * Shows one rounded button per volume percent and reports each click with the button's position
 * and percent. The selection and the enabled state live only in this adapter. setSelected,
 * clearSelection and setItemsEnabled store them and rebind every item, and onBindViewHolder reads
 * them to style each button.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The volume page's percent buttons (PRESET_PERCENTS). The selected one is filled with the theme
 * colour; while items are disabled, clicks are ignored.
 */
class PresetAdapter2(private val context: Context?) :
    RecyclerView.Adapter<PresetAdapter2.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, level: Int)
    }

    private var listener: OnItemClickListener? = null
    /**
     * -1 means no button is selected; an index outside the list also highlights none.
     */
    private var selectedIndex = -1
    private var itemsEnabled = true

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    fun setSelected(index: Int) {
        selectedIndex = index
        // Rebinds all rows, since both the old and the new selected button change.
        notifyItemRangeChanged(0, itemCount)
    }

    fun clearSelection() {
        setSelected(-1)
    }

    fun setItemsEnabled(enabled: Boolean) {
        itemsEnabled = enabled
        notifyItemRangeChanged(0, itemCount)
    }

    override fun getItemCount(): Int = PRESET_PERCENTS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.item_percent_button, parent, false)
        val holder = Holder(view)
        holder.button.setOnClickListener {
            // The position is read at click time, not at creation, because holders are reused for
            // other rows.
            val position = holder.bindingAdapterPosition
            if (itemsEnabled && position != RecyclerView.NO_POSITION) {
                listener?.onItemClick(position, PRESET_PERCENTS[position])
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ctx = holder.itemView.context
        // The format string gets the percent, e.g. 125 for the sixth button.
        holder.button.text = String.format(
            ctx.getString(R.string.equalizer2_format_big_notification_subtitle),
            PRESET_PERCENTS[position]
        )
        val accent = SystemUtil.theme.accentColor
        val selected = position == selectedIndex
        val density = ctx.resources.displayMetrics.density
        holder.button.background = GradientDrawable().apply {
            // An 18 dp corner radius, which is 54 px on a 3.0 density screen.
            cornerRadius = 18 * density
            // A selected button gets a solid accent fill, any other a 1 dp accent outline; at
            // density 0.75 that width rounds to 0 and is raised to 1 px.
            if (selected) setColor(accent)
            else setStroke((1 * density).toInt().coerceAtLeast(1), accent)
        }
        holder.button.setTextColor(Color.WHITE)
        holder.button.isEnabled = itemsEnabled
        holder.button.alpha = if (itemsEnabled) 1f else 0.5f
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val button: TextView = view.findViewById(R.id.tv_percent)
    }

    companion object {
        /** Volume levels of the buttons, in percent; above 100 is boost. */
        val PRESET_PERCENTS = intArrayOf(0, 25, 50, 75, 100, 125, 150, 200)
    }
}
