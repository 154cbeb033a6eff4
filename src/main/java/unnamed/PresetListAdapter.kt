/*
 * Lists the shared presets in a popup and reports two kinds of taps: a row tap goes to the select
 * listener and an edit-icon tap to onEditListener. The list and the selected index are read from
 * SystemUtil on each bind, not copied into the adapter. Callers that replace
 * SystemUtil.equalizerLists must therefore notify the adapter themselves.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The preset popup list: one row per SystemUtil.equalizerLists entry with an edit icon; the row at
 * SystemUtil.presetIndex is drawn in the theme colour.
 */
class PresetListAdapter(private val context: Context?) :
    RecyclerView.Adapter<PresetListAdapter.Holder>() {

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    private var onSelectListener: OnSelectListener? = null

    /** Called with the row position when its edit icon is pressed. */
    var onEditListener: ((Int) -> Unit)? = null

    fun setOnSelectListener(l: OnSelectListener) {
        onSelectListener = l
    }

    /**
     * No list yet counts as zero rows.
     */
    override fun getItemCount(): Int = SystemUtil.equalizerLists?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.item_preset, parent, false)
        val holder = Holder(view)
        // Click listeners are set once per holder, so the position is looked up at click time.
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onSelectListener?.onSelect(position)
                // The listener moves SystemUtil.presetIndex: redraw the selection.
                notifyItemRangeChanged(0, itemCount)
            }
        }
        holder.editIcon.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // Edit taps neither change the selection nor redraw any row.
            if (position != RecyclerView.NO_POSITION) onEditListener?.invoke(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // If the list shrank since the last notify, a position past its end leaves the row as it
        // was last bound.
        val preset = SystemUtil.equalizerLists?.getOrNull(position) ?: return
        holder.nameText.text = preset.name
        // A presetIndex of -1, the custom curve, matches no row, so nothing is highlighted.
        val selected = position == SystemUtil.presetIndex
        val color = if (selected) SystemUtil.theme.accentColor
        else ContextCompat.getColor(holder.itemView.context, R.color.uikit_list_text)
        holder.nameText.setTextColor(color)
        holder.editIcon.setColorFilter(color)
        // A faint theme-coloured band behind the selected row.
        val accent = SystemUtil.theme.accentColor
        // An alpha of 40 out of 255 is about 16% opacity; e.g. accent 0xFF2196F3 becomes
        // 0x282196F3.
        holder.itemView.setBackgroundColor(
            if (selected) Color.argb(40, Color.red(accent), Color.green(accent), Color.blue(accent))
            else Color.TRANSPARENT
        )
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_preset_name)
        val editIcon: ImageView = view.findViewById(R.id.iv_preset_edit)
    }
}
