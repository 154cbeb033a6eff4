/*
 * A base dialog for preset names. Subclasses act on the name in onPositive; delete goes straight
 * to the Listener. Listeners answer through the Callback, which hops to the main thread when
 * needed before dismissing or showing the failure toast. Colours from DialogStyleBuilder.current
 * are applied each time the dialog starts.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * A preset name dialog (dialog_edit_preset): title, name field, positive button, optional delete
 * button and cancel. The Listener gets the user's choice and answers through Callback, from any
 * thread: true dismisses, false shows the failure toast and keeps the dialog open.
 */
abstract class EditDialog(context: Context) : AppCompatDialog(context) {

    /**
     * An open class with empty methods, so a listener overrides only the actions it needs; the
     * others do nothing.
     */
    open class Listener {
        open fun onSave(name: String, callback: Callback) {}
        open fun onRename(newName: String, callback: Callback) {}
        open fun onDelete(callback: Callback) {}
    }

    interface Callback {
        fun respond(ok: Boolean)
        fun setBusy(busy: Boolean)
    }

    protected var editListener: Listener? = null
    /**
     * Bound to the main looper, so answers posted from other threads run where views can be
     * touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Handed to the listener: this dialog's respond/setBusy (a Kotlin class cannot implement its
     * own nested interface).
     */
    protected val callback: Callback = object : Callback {
        override fun respond(ok: Boolean) = this@EditDialog.respond(ok)
        override fun setBusy(busy: Boolean) = this@EditDialog.setBusy(busy)
    }

    protected val titleText: TextView
    protected val nameEdit: EditText
    protected val positiveButton: Button
    protected val deleteButton: Button
    protected val negativeButton: Button

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_edit_preset)
        titleText = findViewById(R.id.tv_edit_title)!!
        nameEdit = findViewById(R.id.et_edit_name)!!
        positiveButton = findViewById(R.id.btn_edit_positive)!!
        deleteButton = findViewById(R.id.btn_edit_delete)!!
        negativeButton = findViewById(R.id.btn_edit_negative)!!
        positiveButton.setOnClickListener {
            // Surrounding spaces are removed, so "  " counts as empty and " Rock " is passed on as
            // "Rock".
            val name = nameEdit.text.toString().trim()
            if (name.isEmpty()) {
                // Refused here; the listener never sees an empty name.
                Toast.makeText(context, R.string.uikit_preset_name_empty, Toast.LENGTH_SHORT).show()
            } else {
                onPositive(name)
            }
        }
        // Delete goes to the listener with no check; whether the dialog then closes depends on the
        // listener's answer.
        deleteButton.setOnClickListener { editListener?.onDelete(callback) }
        // Cancel closes the dialog without telling the listener.
        negativeButton.setOnClickListener { dismiss() }
    }

    /** Called with the trimmed, non-empty name when the positive button is pressed. */
    protected abstract fun onPositive(name: String)

    fun setListener(l: Listener) {
        editListener = l
    }

    fun showDialog() {
        show()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a style built after this dialog was created still applies when
        // it is shown.
        applyStyle()
    }

    private fun applyStyle() {
        // With no built style, every view keeps the theme's colours.
        val style = DialogStyleBuilder.current ?: return
        style.backgroundColor?.let { window?.setBackgroundDrawable(ColorDrawable(it)) }
        style.textColor?.let {
            titleText.setTextColor(it)
            nameEdit.setTextColor(it)
            // Hint is the text colour at half opacity: 0xFF202020 becomes 0x80202020.
            nameEdit.setHintTextColor((it and 0x00FFFFFF) or 0x80000000.toInt())
        }
        style.positiveColor?.let {
            positiveButton.setTextColor(it)
            deleteButton.setTextColor(it)
        }
        style.negativeColor?.let { negativeButton.setTextColor(it) }
        style.highlightColor?.let {
            ViewCompat.setBackgroundTintList(nameEdit, ColorStateList.valueOf(it))
            // Selection highlight uses the same RGB at alpha 0x60, 96 of 255.
            nameEdit.highlightColor = (it and 0x00FFFFFF) or 0x60000000
        }
    }

    /** true = done (dismiss); false = refused (failure toast, dialog stays open). Any thread. */
    fun respond(ok: Boolean) {
        // Wrapped in a Runnable so the same work can run now or be posted to the main thread.
        val action = Runnable {
            if (ok) {
                dismiss()
            } else {
                Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show()
            }
        }
        // The listener may answer from a background coroutine.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }

    /** Same as respond. */
    fun setBusy(busy: Boolean) {
        respond(busy)
    }
}
