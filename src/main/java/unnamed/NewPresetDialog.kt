package unnamed

import android.content.Context
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * Asks a name for the custom curve; Save hands it to Listener.onSave.
 */
class NewPresetDialog(context: Context) : EditDialog(context) {

    init {
        titleText.setText(R.string.uikit_save_preset_title)
        positiveButton.setText(R.string.uikit_save)
    }

    override fun onPositive(name: String) {
        editListener?.onSave(name, callback)
    }
}
