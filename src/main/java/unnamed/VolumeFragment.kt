/*
 * Drives a volume screen whose arc control spans the system media volume and a boost beyond it.
 * The arc's lower half maps to the music stream's 0..maxVolume steps, and its upper half sets a
 * boost level that is sent to the host's EqualizerListener and stored through VolumeStore. Arc
 * drags, preset taps and outside volume changes all update currentVolume and boostLevel, rewrite
 * the percent label, and select the preset whose formatted label equals it. bindViews must run
 * before setupUi, and maxVolume is read in onCreate before any view code divides by it.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R
import net.fenvaro.eq.bassbooster.view.ArcProgressView
import net.fenvaro.eq.bassbooster.view.VolumeVisualizerView
import kotlin.math.round

/**
 * Preset taps arrive through PresetAdapter2.OnItemClickListener, and the host context supplies the
 * EqualizerListener.
 */
class VolumeFragment : BaseFragment(), PresetAdapter2.OnItemClickListener {
    /**
     * Host callbacks for boost level and vibration. It is set from the context in onAttach and
     * onCreateView and cleared in onDestroyView, so every use goes through a safe call.
     */
    private var listener: EqualizerListener? = null

    private var arcProgress: ArcProgressView? = null

    private var valueText: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var buttonAdapter: PresetAdapter2? = null

    // Boost above the system maximum volume, in arc progress units
    private var boostLevel: Int = 0

    /**
     * Fetched in onCreate and fetched again by several methods whenever it is still null.
     */
    private var audioManager: AudioManager? = null

    /**
     * Maximum of STREAM_MUSIC, read once in onCreate; it stays 0 when no AudioManager was
     * obtained.
     */
    private var maxVolume: Int = 0

    /**
     * Last known music stream volume in system steps. Comparing it with maxVolume tells whether
     * the arc may sit in the boost half.
     */
    private var currentVolume: Int = 0

    private var leftVisualizer: VolumeVisualizerView? = null

    private var rightVisualizer: VolumeVisualizerView? = null

    private var volumeIcon: ImageView? = null

    /**
     * Applies an arc percent, where 0..100 is system volume and anything above 100 is boost.
     * notify is true for user-driven changes, and only then is the listener told about boost
     * changes.
     */
    private fun setVolumeLevel(level: Int, notify: Boolean) {
        when {
            level <= 100 -> {
                volumeIcon?.setImageResource(if (level > 0) R.mipmap.ic_volume2 else R.mipmap.ic_no_volume)
                // Example: maxVolume 15 and level 60 give round(9.0) = 9 steps.
                currentVolume = round(maxVolume * level / 100f).toInt()
                setSystemVolume(currentVolume)
                // Returning to the normal range resets a positive boost to 0, but only for
                // notified changes when a listener is attached.
                if (notify && listener != null && boostLevel > 0) {
                    boostLevel = 0
                    listener?.setBoostLevel(0)
                }
            }
            else -> {
                volumeIcon?.setImageResource(R.mipmap.icon_volume_boost_2)
                // Entering boost first raises the stream to its maximum, so the boost always sits
                // on top of full volume.
                if (currentVolume < maxVolume) {
                    currentVolume = maxVolume
                    setSystemVolume(maxVolume)
                }
                val arcProgressView = arcProgress
                if (arcProgressView != null) {
                    // Example: level 150 with getMaxProgress() returning 200 gives 50 * 200 / 100f
                    // = 100 boost units.
                    boostLevel = ((level - 100) * arcProgressView.getMaxProgress() / 100f).toInt()
                    if (notify) {
                        listener?.setBoostLevel(boostLevel)
                    }
                }
            }
        }
    }

    /**
     * Until this runs, every view field is null, and the safe calls in the other methods do
     * nothing.
     */
    fun bindViews(view: View) {
        valueText = view?.findViewById(R.id.tv_boost_value)
        arcProgress = view?.findViewById<ArcProgressView>(R.id.apv_volume)
        recyclerView = view?.findViewById(R.id.rv_btn)
        leftVisualizer = view?.findViewById(R.id.volume_visualizer_left)
        rightVisualizer = view?.findViewById(R.id.volume_visualizer_right)
        volumeIcon = view?.findViewById(R.id.img_volume_boost)
    }

    companion object

    /**
     * Only at full stream volume, and only while the fragment is attached, does it vibrate and
     * signal the arc.
     */
    fun notifyMaxVolume() {
        if (currentVolume == maxVolume && isAdded) {
            listener?.vibrate()
            arcProgress?.onMaxVolume()
        }
    }

    /**
     * Syncs the UI to a volume reported from outside. An unchanged volume skips the redraw but can
     * still start the visualizers.
     */
    fun updateVolume(volume: Int) {
        val context = this.context ?: return
        if (volume != currentVolume) {
            currentVolume = volume
            volumeIcon?.setImageResource(if (volume > 0) R.mipmap.ic_volume2 else R.mipmap.ic_no_volume)
            // An outside volume change always leaves boost mode.
            boostLevel = 0
            arcProgress?.let { progress ->
                progress.setValue((currentVolume * 1.0f / maxVolume * (progress.getMaxProgress() / 2.0f)).toInt())
                valueText?.text = String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    progress.getPercent()
                )
            }
            // A matching label selects its preset and ends the loop. Each non-matching entry
            // clears the selection before the next entry is tried.
            for (index in PresetAdapter2.PRESET_PERCENTS.indices) {
                val label = String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    PresetAdapter2.PRESET_PERCENTS[index]
                )
                if (valueText?.text.toString() == label) {
                    buttonAdapter?.setSelected(index)
                    break
                }
                buttonAdapter?.clearSelection()
            }
        }
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        // startVisualizers itself stops them again when the volume is 0.
        if (audioManager?.isMusicActive == true) {
            startVisualizers()
        }
    }

    /**
     * Acts only when a boost was stored. It drops the boost, redraws the arc from the current
     * stream volume and saves the boost as 0.
     */
    fun restoreVolume() {
        this.context?.let { context ->
            if (VolumeStore.getVolumeBoost(context) > 0) {
                try {
                    // If the read fails, the previous currentVolume is kept.
                    currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                volumeIcon?.setImageResource(if (currentVolume > 0) R.mipmap.ic_volume2 else R.mipmap.ic_no_volume)
                boostLevel = 0
                arcProgress?.let { progress ->
                    val value = (currentVolume * 1.0f / maxVolume * (progress.getMaxProgress() / 2.0f)).toInt()
                    progress.setValue(value)
                    valueText?.text = String.format(
                        context.getString(R.string.equalizer2_format_big_notification_subtitle),
                        progress.getPercent()
                    )
                }

                // Persists the reset, so a later setupUi at full volume does not restore the old
                // boost.
                VolumeStore.saveVolumeBoost(context, boostLevel)
                // Unlike updateVolume, this loop leaves the selection alone when an entry does not
                // match.
                for (index in PresetAdapter2.PRESET_PERCENTS.indices) {
                    val label = String.format(
                        context.getString(R.string.equalizer2_format_big_notification_subtitle),
                        PresetAdapter2.PRESET_PERCENTS[index]
                    )
                    if (valueText?.text.toString() == label) {
                        buttonAdapter?.setSelected(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * A volume of 0 shows no activity, so the visualizers are stopped instead of started.
     */
    fun startVisualizers() {
        if (this.currentVolume != 0) {
            leftVisualizer?.start()
            rightVisualizer?.start()
        } else {
            stopVisualizers()
        }
    }

    fun stopVisualizers() {
        leftVisualizer?.stop()
        rightVisualizer?.stop()
    }

    /**
     * Flags 0 change the stream without showing the system volume UI. A SecurityException is
     * logged and the stream stays unchanged.
     */
    fun setSystemVolume(volume: Int) {
        try {
            if (audioManager == null) {
                audioManager = (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            }
            if (audioManager != null) {
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the stream volume, builds the preset grid and places the arc. At full volume the
     * stored boost is restored; otherwise the boost is reset and saved as 0. It then wires the arc
     * callbacks and selects a matching preset.
     */
    fun setupUi() {
        if (audioManager == null) {
            audioManager = (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        }
        try {
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Two columns in landscape, four in portrait.
        recyclerView?.layoutManager = GridLayoutManager(context, if (OrientationUtil.isLandscape(context)) 2 else 4, GridLayoutManager.VERTICAL, false)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        buttonAdapter = PresetAdapter2(context)
        buttonAdapter?.setOnItemClickListener(this@VolumeFragment)
        recyclerView?.adapter = buttonAdapter
        arcProgress?.let { progress ->
            if (currentVolume >= maxVolume) {
                boostLevel = VolumeStore.getVolumeBoost(context)
                // Example: boost 100 with max progress 200 gives (100/200 + 1) / 2 * 200 = 150,
                // which is halfway into the boost half.
                progress.setValue(((boostLevel * 1.0f / progress.getMaxProgress() + 1) / 2.0f * progress.getMaxProgress()).toInt())
            } else {
                boostLevel = 0
                progress.setValue((currentVolume * 1.0f / maxVolume * (progress.getMaxProgress() / 2.0f)).toInt())
                VolumeStore.saveVolumeBoost(context, boostLevel)
            }
            volumeIcon?.setImageResource(
                when {
                    progress.getPercent() > 100 -> R.mipmap.icon_volume_boost_2
                    progress.getPercent() > 0 -> R.mipmap.ic_volume2
                    else -> R.mipmap.ic_no_volume
                }
            )
            // Pushes the restored or reset boost so the host matches the arc at startup.
            if (listener != null) {
                listener?.setBoostLevel(boostLevel)
            }
            Logger.log("volumePercent=$boostLevel")
            this.context?.let { context ->
                valueText?.text = String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    progress.getPercent()
                )
                progress.setOnPercentChangeListener(object : ArcProgressView.Listener {
                    override fun onValueCommit() {
                        this@VolumeFragment.listener?.vibrate()
                    }

                    override fun onTouchDown() {
                    }

                    // Each change applies volume or boost and rewrites the label. The presets stay
                    // deselected and disabled until onTouchUp enables them again.
                    override fun onPercentChanged(arcProgressView: ArcProgressView, percent: Int, fromUser: Boolean) {
                        setVolumeLevel(percent, fromUser)
                        valueText?.text = String.format(
                            context.getString(R.string.equalizer2_format_big_notification_subtitle),
                            percent
                        )
                        buttonAdapter?.clearSelection()
                        buttonAdapter?.setItemsEnabled(false)
                    }

                    // The boost is persisted only when the finger lifts, not on every change.
                    override fun onTouchUp() {
                        buttonAdapter?.setItemsEnabled(true)
                        VolumeStore.saveVolumeBoost(context, boostLevel)
                        for (index in PresetAdapter2.PRESET_PERCENTS.indices) {
                            val label = String.format(
                                context.getString(R.string.equalizer2_format_big_notification_subtitle),
                                PresetAdapter2.PRESET_PERCENTS[index]
                            )
                            if (valueText?.text.toString() == label) {
                                buttonAdapter?.setSelected(index)
                                break
                            }
                            buttonAdapter?.clearSelection()
                        }
                    }
                })
            }
        }
        // Initial preset selection, based on the label set above.
        this.context?.let { context ->
            for (index in PresetAdapter2.PRESET_PERCENTS.indices) {
                val label = String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    PresetAdapter2.PRESET_PERCENTS[index]
                )
                if (valueText?.text.toString() == label) {
                    buttonAdapter?.setSelected(index)
                    break
                }
            }
        }
    }

    /**
     * Re-enables and re-themes the arc and redraws the presets. The visualizers take the accent
     * colour only when a theme is set.
     */
    fun applyTheme() {
        context?.let {
            val theme = SystemUtil.theme
            arcProgress?.setEnable(true)
            arcProgress?.refreshTheme()
            buttonAdapter?.notifyDataSetChanged()
            if (audioManager == null) {
                audioManager = (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)
            }
            if (null != theme) {
                leftVisualizer?.setTheme(theme.accentColor)
                rightVisualizer?.setTheme(theme.accentColor)
            }
        }
    }

    /**
     * Music activity alone decides whether the visualizers run, and the theme is reapplied on
     * every call.
     */
    fun refreshVisualizers(isVisible: Boolean) {
        context?.let {
            if (audioManager == null) {
                audioManager = it.getSystemService(
                    Context.AUDIO_SERVICE
                ) as AudioManager?
            }
            val active = audioManager?.isMusicActive == true
            if (active) startVisualizers() else stopVisualizers()
            applyTheme()
        }
    }

    /**
     * A tap applies the preset level directly. Position 7, while the max-volume tip flag is on,
     * asks for confirmation first.
     */
    override fun onItemClick(position: Int, level: Int) {
        val context = this.context ?: return
        if (position != 7 || !LibEqualizerUtil.isShowMaxVolumeTips(context)) {
            buttonAdapter?.setSelected(position)
            setVolumeLevel(level, true)
            // The arc value is level/200 of the max progress, so level 100 lands at half the arc,
            // the top of the system volume range.
            arcProgress?.let { it.setValue((it.getMaxProgress() * level / 200f).toInt()) }
            valueText?.text = String.format(
                context.getString(R.string.equalizer2_format_big_notification_subtitle),
                level
            )
            listener?.vibrate()
            VolumeStore.saveVolumeBoost(context, boostLevel)
        } else {
            val currentTheme = SystemUtil.theme
            // Both buttons get null listeners here, and the real handlers are attached after
            // show() below.
            val dialog = AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.promotion_tips))
                .setMessage(resources.getString(R.string.equalizer2_tips_max_volume))
                .setPositiveButton(resources.getString(android.R.string.ok), null)
                .setNegativeButton(resources.getString(android.R.string.cancel), null)
                .setCancelable(true)
                .show()

            // Replacing the positive button's listener after show() removes the automatic dismiss,
            // so the handler dismisses explicitly. Confirming also turns the tip off for later taps.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                LibEqualizerUtil.setShowMaxVolumeTips(context, false)
                buttonAdapter?.setSelected(position)
                setVolumeLevel(level, true)
                arcProgress?.let { it.setValue((it.getMaxProgress() * level / 200f).toInt()) }
                valueText?.text = String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    level
                )
                listener?.vibrate()
                VolumeStore.saveVolumeBoost(context, boostLevel)
                dialog.dismiss()
            }
            // Cancel only dismisses, and no volume change is made.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }

            currentTheme?.let {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it.accentColor)
            }
            // The negative button is black whatever the theme is.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black))
        }
    }

    /**
     * The listener comes from the host only when the host implements EqualizerListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EqualizerListener) listener = context
    }

    /**
     * maxVolume must be known before setupUi runs in onCreateView, because the arc positions
     * divide by it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = if (OrientationUtil.isLandscape(context)) inflater.inflate(R.layout.fragment_volume_land, container, false)
        else inflater.inflate(R.layout.fragment_volume, container, false)
        // Taken again here because onDestroyView clears it, while onAttach does not run again when
        // only the view is rebuilt.
        if (context is EqualizerListener) listener = context as EqualizerListener
        bindViews(root)
        setupUi()
        return root
    }

    /**
     * On return, the visualizers follow whether music is playing right now.
     */
    override fun onResume() {
        super.onResume()
        context ?: return
        if (audioManager == null) audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val active = audioManager?.isMusicActive == true
        if (active) {
            startVisualizers()
        } else {
            stopVisualizers()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listener callbacks stop once the view is gone. It is set again when the view is made anew.
        listener = null
    }

    /**
     * Delegates to the arc only; fields such as boostLevel and currentVolume are left as they are.
     */
    fun resetProgressView() {
        arcProgress?.reset()
    }
}
