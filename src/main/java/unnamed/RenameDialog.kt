package unnamed

import android.content.Context
import android.view.View
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * Renames or deletes a preset: the field starts with its name; Rename goes to Listener.onRename,
 * Delete to Listener.onDelete.
 */
class RenameDialog(context: Context, name: String) : EditDialog(context) {

    init {
        titleText.setText(R.string.uikit_rename_preset_title)
        positiveButton.setText(R.string.uikit_rename)
        deleteButton.visibility = View.VISIBLE
        nameEdit.setText(name)
        nameEdit.setSelection(nameEdit.text.length)
    }

    override fun onPositive(name: String) {
        editListener?.onRename(name, callback)
    }
}
