/*
 * Runs the equalizer screen: one seek bar per band, arc controls for bass and virtualizer
 * strength, a popup list of presets, and dialogs to save, rename or delete presets. Touches on the
 * controls go through the host's EqualizerListener, which receives vibrate, showTurnOnHint and
 * setEffectLevels calls. The preset list and the selected index live in SystemUtil and are shared
 * with other code; an index of -1 means the custom curve is shown. The views must be bound in
 * onCreateView and the popup built in onActivityCreated before showEqualizer makes the root
 * visible and loads the band levels. Preset and level changes are written to storage on pause and
 * when the enabled state changes.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvaro.eqlibrary.view.EqLinearLayout
import com.fenvaro.eqlibrary.view.EqScrollView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import audio.sound.effect.bass.virtrualizer.equalizer.R

import net.fenvaro.eq.bassbooster.MainActivity
import net.fenvaro.eq.bassbooster.view.ArcProgressView
import net.fenvaro.eq.bassbooster.view.EqualizerView
import net.fenvaro.eq.bassbooster.view.EqulizerSeekBar

/**
 * Fragment that also acts as the click listener for the preset name, the save button and the
 * disabled overlay, with ids dispatched in onClick.
 */
class EqualizerFragment : BaseFragment(), View.OnClickListener {

    private var eqScrollView: EqScrollView? = null
    private var eqLinearLayout: EqLinearLayout? = null
    /**
     * One seek bar per band, indexed by band number rather than by on-screen position. It is sized
     * to BandCount.shared.count() in createBars.
     */
    private var eqBars: Array<EqulizerSeekBar?>? = null
    private var rootLayout: ConstraintLayout? = null


    private var presetList: RecyclerView? = null
    private var newPresetDialog: EditDialog? = null
    private var editPresetDialog: EditDialog? = null
    private var disableView: android.view.View? = null

    var listener: EqualizerListener? = null
    var virtualizerView: ArcProgressView? = null
    var bassView: ArcProgressView? = null
    private var bassEqView: EqualizerView? = null

    var virtualizerText: TextView? = null
    var bassText: TextView? = null
    var presetNameText: TextView? = null
    var saveButton: ImageView? = null

    var popup: PopupWindow? = null
    private var presetLayout: android.view.View? = null

    /**
     * Read by updateEnableUi, setBarsEnabled and the animation checks. Set only by showEqualizer
     * and updateEqualizerEnable.
     */
    private var isEqEnabled = true
    /**
     * Becomes true after the first showEqualizer. onPause saves preset and strengths only when it
     * is true.
     */
    var isShowing = false
    /**
     * Current level of each band, indexed like eqBars. In custom mode it is the array written by
     * LibEqualizerUtil.saveLevels.
     */
    var lastedValues: IntArray? = null
    var dataSet: PresetProvider? = null
    var presetListAdapter: PresetListAdapter? = null

    private var activity: MainActivity? = null

    var bassLevel = 0
    var virtualizerLevel = 0
    private var presetMini: EqualizerView? = null
    private var sharedPreferences: SharedPreferences? = null
    private var mAudioManager: AudioManager? = null
    /**
     * Main-thread handler used to post and cancel showEqViewsRunnable.
     */
    private val startAnimationHandler = Handler(Looper.getMainLooper())
    /**
     * Allows the one-time shift of the bar layout in startAnimation. rebuildUi sets it to true
     * again.
     */
    private var isFirst = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EqualizerListener) {
            listener = context
        }
        // The cast throws a ClassCastException unless the host is a MainActivity. The listener
        // above is attached only if the host also implements EqualizerListener.
        activity = context as MainActivity
        sharedPreferences = activity?.getSharedPreferences("setting_preference", Context.MODE_PRIVATE)
        mAudioManager =
            activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        // Landscape and portrait use different layouts, so bindViews must find every id it looks
        // up in both.
        val layoutId = if (OrientationUtil.isLandscape(activity))
            R.layout.main_content_land else R.layout.main_content_new
        val root = inflater.inflate(layoutId, container, false)
        bindViews(root)
        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The stored strengths are cached in bassLevel and virtualizerLevel because every
        // setEffectLevels call passes these two values.
        bassLevel = LibEqualizerUtil.getBassStrength(activity)
        bassView?.setValue(bassLevel)
        virtualizerLevel = LibEqualizerUtil.getVirtualizerStrength(activity)
        virtualizerView?.setValue(virtualizerLevel)

        // The labels use the views' percent, while setBassValue and setVirtualizerValue later show
        // the raw value divided by 10.
        bassText?.text = "${bassView?.percent}%"
        virtualizerText?.text = "${virtualizerView?.percent}%"
        bassView?.setOnPercentChangeListener(object : ArcProgressView.Listener {
            override fun onTouchDown() {
                listener?.vibrate()
            }

            override fun onTouchUp() {
                listener?.showTurnOnHint()
            }

            // The levels are pushed only when a drag is committed. Intermediate changes go to
            // progressChangeCoroutine instead.
            override fun onValueCommit() {
                listener?.setEffectLevels(
                    bassLevel,
                    virtualizerLevel
                )
            }

            override fun onPercentChanged(
                arcProgressView: ArcProgressView,
                percent: Int,
                fromUser: Boolean,
            ) {
                // A new main-thread coroutine is launched for each change event, so the listener
                // returns at once.
                CoroutineScope(Dispatchers.Main).launch {
                    progressChangeCoroutine(
                        this@EqualizerFragment,
                        percent
                    )
                }
            }
        })

        virtualizerView?.setOnPercentChangeListener(object : ArcProgressView.Listener {

            override fun onTouchDown() {
                listener?.vibrate()
            }

            override fun onTouchUp() {

                listener?.showTurnOnHint()
            }

            override fun onValueCommit() {
                listener?.setEffectLevels(bassLevel, virtualizerLevel)
            }

            override fun onPercentChanged(
                arcProgressView: ArcProgressView,
                percent: Int,
                fromUser: Boolean
            ) {
                CoroutineScope(Dispatchers.Main).launch {
                    virtualizerChangeCoroutine(this@EqualizerFragment, percent)
                }
            }
        })
        // Everything in this block is skipped when the fragment has no MainActivity. In that case
        // presetList stays null and setupPresetList attaches its adapter to nothing.
        activity?.let { context ->
            dataSet = DefaultPresetProvider(context)
            // Replaces the shared preset list with this provider's presets and restores the stored
            // selection. loadCurrentValues later clamps the index if it is out of range.
            SystemUtil.equalizerLists = dataSet?.presets
            SystemUtil.presetIndex = LibEqualizerUtil.getPreset(context)

            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.eqlist_window,
                    null
                )

            val displaymetrics: DisplayMetrics = context.getResources().displayMetrics
            // The popup is 160 dp wide. For example, at density 2.0 it is 320 pixels.
            val width = (160 * displaymetrics.density).toInt()

            popup = PopupWindow(view, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            // An explicit background drawable is set together with the outside-touchable flag so
            // that taps outside the popup can dismiss it.
            popup!!.setBackgroundDrawable(ColorDrawable())

            popup?.setAnimationStyle(R.style.popwin_anim_style)
            popup?.setFocusable(true)
            popup?.setOutsideTouchable(true)

            presetList = view.findViewById(R.id.recyclerView)

            presetList?.layoutManager = LinearLayoutManager(context)
            presetList?.setHasFixedSize(true)
        }

        // This has to run after the block above, because it attaches the adapter to the presetList
        // created there.
        setupPresetList()
    }

    /**
     * Creates a new adapter each time it is called, so rebuildUi can call it again after the band
     * count changes.
     */
    fun setupPresetList() {
        presetListAdapter = PresetListAdapter(activity)
        presetListAdapter!!.setOnSelectListener(object : PresetListAdapter.OnSelectListener {
            override fun onSelect(position: Int) {
                activity?.let { context ->

                    Logger.log("position=$position")
                    // Choosing a list entry leaves custom mode. The name, icon, stored index and
                    // widget broadcast all follow the new index.
                    SystemUtil.presetIndex = position

                    saveButton?.setImageResource(SystemUtil.presetIcon(context, position))
                    saveButton?.setColorFilter(Color.WHITE)
                    if (SystemUtil.equalizerLists != null) {
                        presetNameText?.text =
                            SystemUtil.equalizerLists!![position].name
                    }
                    LibEqualizerUtil.savePreset(context, SystemUtil.presetIndex)
                    context.sendBroadcast(
                        broadcastFactory.createIntent(
                            context,
                            "audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update"
                        )
                    )
                    // applyPresetToBars moves the bars to the preset's levels before
                    // setEffectLevels sends the strengths.
                    applyPresetToBars(position)

                    // The popup is dismissed only while the activity is neither finishing nor
                    // destroyed.
                    if (!context.isFinishing && popup != null && popup!!.isShowing &&
                        !context.isDestroyed
                    ) {
                        popup?.dismiss()
                    }
                    listener?.setEffectLevels(bassLevel, virtualizerLevel)
                }
            }
        })
        // A long-press or edit action on an entry goes through the edit-permission check in
        // onPresetSelected.
        presetListAdapter?.onEditListener = { position ->
            onPresetSelected(position)
        }
        presetList?.adapter = presetListAdapter
    }


    /**
     * Bind views
     *
     * @param view Main view
     */
    fun bindViews(view: android.view.View) {
        eqLinearLayout = view.findViewById(R.id.testLinLayout)
        eqScrollView = view.findViewById(R.id.eqHorizontalScrollView)
        virtualizerView = view.findViewById(R.id.virtualizer)
        bassView = view.findViewById(R.id.apv_volume)
        virtualizerText = view.findViewById(R.id.virtualizerText)
        bassEqView = view.findViewById(R.id.bassEqView)
        presetMini = view.findViewById(R.id.eqView)
        bassText = view.findViewById(R.id.bassText)
        presetNameText = view.findViewById(R.id.eqList)
        saveButton = view.findViewById(R.id.saveBtn)
        presetLayout = view.findViewById(R.id.eqPresetLayout)
        disableView = view.findViewById(R.id.vi_disable)
        rootLayout = view.findViewById(R.id.ll_main_root_layout)
        // The root stays invisible until showEqualizer runs, so stale levels never show before
        // loadCurrentValues.
        rootLayout?.visibility = android.view.View.INVISIBLE
        //init view
        presetNameText?.setOnClickListener(this)
        saveButton?.setOnClickListener(this)
        disableView?.setOnClickListener(this)
        //create bars
        createBars()
    }


    /**
     * Rebuilds the bars from scratch and also replaces lastedValues with zeros. Callers such as
     * rebuildUi must run loadCurrentValues afterwards to restore real levels.
     */
    fun createBars() {
        val config = BandCount.shared
        lastedValues = IntArray(config.count())
        eqBars =
            arrayOfNulls(config.count())
        eqLinearLayout?.removeAllViews()
        if (eqBars != null) {
            // Unlocked layout lists the bands in reverse order
            if (Subscription.shared.state().isUnlocked) {
                // Tags and array slots always hold the band number. Only the child position is
                // mirrored. With 10 bands, band 9 becomes child 0 and band 0 becomes child 9.
                for (i in config.count() - 1 downTo 0) {
                    val eqBar = LayoutInflater.from(
                        requireContext()
                    ).inflate(R.layout.eq_lib_item_layout, null)
                            as EqulizerSeekBar
                    eqBars!![i] = eqBar
                    eqBar.tag = i
                    eqLinearLayout?.addView(
                        eqBar, config.count() - 1 - i
                    )
                }
            }else{
                for (index in 0 until config.count()) {
                    val eqBar = LayoutInflater.from(
                        requireContext()
                    ).inflate(R.layout.eq_lib_item_layout, null)
                            as EqulizerSeekBar
                    eqBars!![index] = eqBar
                    eqBar.tag = index
                    eqLinearLayout?.addView(
                        eqBar, index
                    )
                }
            }
            // This loop walks band indices rather than view order, so i inside each listener is
            // the band that bar controls.
            for (i in 0 until config.count()) {

                val bar = eqBars!![i]
                if (bar != null) {
                    bar.setOnSeekBarChangeListener(object : EqulizerSeekBar.Listener {

                        override fun onTouchDown() {
                            listener?.vibrate()
                        }

                        override fun onTouchUp() {
                            listener?.showTurnOnHint()
                        }

                        override fun onValueCommit() {
                            listener?.setEffectLevels(bassLevel, virtualizerLevel)
                        }

                        override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                            // Progress events go to seekBarChangeCoroutine on a background
                            // dispatcher, not on the main thread.
                            CoroutineScope(Dispatchers.Default).launch {
                                seekBarChangeCoroutine(
                                    this@EqualizerFragment,
                                    i, progress, fromUser
                                )
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Update ui
     *
     * @param isEq Enable
     */
    fun showEqualizer(isEq: Boolean) {
        // Does nothing until bindViews has found the root layout.
        rootLayout?.let {

            it.visibility = android.view.View.VISIBLE

            // The enabled state read by updateEnableUi and the bars.
            isEqEnabled = isEq
            // The spectrum views animate only while the equalizer is on and music is playing.
            // Otherwise they are hidden and stopped.
            if (isEq && mAudioManager?.isMusicActive == true) {
                startEqAnimation()
            } else {
                stopEqAnimation()
            }
            // Levels are loaded before updateEnableUi, so the save-button tint it picks matches
            // the mode loadCurrentValues just set.
            loadCurrentValues()
            isShowing = true
            updateEnableUi()

            SystemUtil.theme?.let { theme ->
                activity?.let { context ->
                    val builder = MarqueeSettings.Builder()
                    builder.setSwitchOnDrawable(
                        DrawableHelper.getTintedDrawable(
                            context,
                            R.mipmap.home_button1_open,
                            theme.accentColor
                        )
                    )
                    builder.setSwitchOffDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.home_button_no
                        )
                    )
                    builder.setSwitchEnabled(false)
                    builder.build()

                }
            }
            startAnimation()

        }

    }

    /**
     * Refuses to edit protected presets with a toast. Any other preset opens the rename/delete
     * dialog after a vibration.
     */
    private fun onPresetSelected(position: Int) {
        activity?.let { context ->
            if (Subscription.shared.state().isUnlocked) {
                // When unlocked, positions 0 to 15 count as built-in and cannot be edited.
                if (position <= 15) {
                    Toast.makeText(
                        context, context.resources.getString(
                            R.string.equalizer2_preset_no_edited_no_deleted
                        ), Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            } else {
                // When locked, protection depends on the preset's type, not its position. Types 1
                // to 10 are blocked, and so are types from insertIndex to insertIndex + 11. With
                // the default of 11 that second range is 11 to 22, so a preset of type 23 can
                // still be edited.
                var type = SystemUtil.equalizerLists!![position].type
                val insertIndex = sharedPreferences?.getInt(
                    "insert_begin_index", 11
                ) ?: 11
                var isEdit = false

                if (type in 1..10){
                    isEdit = true
                }

                if (type in insertIndex..(insertIndex+11)){
                    isEdit = true
                }

                // A true isEdit means the preset is blocked, and the method returns before any
                // dialog opens.
                if (isEdit) {
                    Toast.makeText(
                        context, context.resources.getString(
                            R.string.equalizer2_preset_no_edited_no_deleted
                        ), Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            }


            // The vibration comes before the dialog opens.
            listener?.vibrate()
            showRenameDialog(position)
        }
    }

    /**
     * Runs from the handler post in startEqAnimation, making both spectrum views visible and
     * starting them.
     */
    private fun showEqViews() {
        bassEqView?.let {
            it.visibility = android.view.View.VISIBLE
            it.start(true)
        }

        presetMini?.let {
            it.visibility = android.view.View.VISIBLE
            it.start(false)
        }
    }

    /**
     * Close dialogs and apply the current preset after the preset list changed
     */
    fun refreshSelectedPreset() {
        // Used after the preset list changes. It closes open dialogs, then updates the name, icon,
        // bars and widget for the current index.
        activity?.let { context ->
            if (newPresetDialog != null && newPresetDialog!!.isShowing) {
                newPresetDialog?.dismiss()
            }
            if (editPresetDialog != null && editPresetDialog!!.isShowing) {
                editPresetDialog?.dismiss()
            }
            saveButton?.setImageResource(SystemUtil.presetIcon(context, SystemUtil.presetIndex))
            saveButton?.setColorFilter(Color.WHITE)
            // The name is updated only for a real preset. In custom mode (-1) the text is left as
            // it is.
            if (SystemUtil.equalizerLists != null && SystemUtil.presetIndex != -1) {
                presetNameText?.text =
                    SystemUtil.equalizerLists!![SystemUtil.presetIndex].name
            }
            context.sendBroadcast(
                broadcastFactory.createIntent(
                    context,
                    "audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update"
                )
            )
            // Bars are moved without notifying their listeners, and lastedValues is updated to
            // match.
            if (SystemUtil.presetIndex != -1) applyPresetValues(SystemUtil.presetIndex)
            if (!context.isFinishing && popup != null && popup!!.isShowing &&
                !context.isDestroyed
            ) {
                popup?.dismiss()
            }
            listener?.setEffectLevels(bassLevel, virtualizerLevel)
        }
    }

    fun setBandLevel(band: Int, level: Int) {
        listener?.setBandLevel(band, level)
    }

    //animation
    fun startAnimation() {
        // The shift runs only on API 28 and above, for unlocked users, and only once until
        // rebuildUi sets isFirst again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Subscription.shared.state().isUnlocked && isFirst) {
                eqScrollView?.let {

                    // Zero duration with fillAfter moves the bar layout at once by the scroll
                    // view's width and keeps it there. The move is to the left in left-to-right
                    // layouts and to the right in right-to-left ones.
                    val trans = TranslateAnimation(
                        0f, if (RtlUtil.isRtl()) it.width.toFloat() else -it.width.toFloat(),
                        0f, 0f
                    )
                    trans.duration = 0
                    trans.fillAfter = true
                    trans.interpolator = AccelerateInterpolator()

                    trans.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {

                        }

                        override fun onAnimationEnd(animation: Animation) {
                            isFirst = false
                            it.visibility = android.view.View.VISIBLE

                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }
                    })
                    eqLinearLayout?.animation = trans
                    // isFirst is cleared here as well as in onAnimationEnd, so a second call does
                    // nothing even if the animation has not finished.
                    isFirst = false

                }
            }
        }
    }

    /**
     * Matches the spectrum animation to the enabled flag and the current music state.
     */
    fun updateEqAnimation() {
        if (!isEqEnabled || mAudioManager?.isMusicActive != true) {
            stopEqAnimation()
        } else {
            startEqAnimation()
        }
    }

    /**
     * Kept as a single instance so that removeCallbacks in stopEqAnimation can cancel a pending
     * post.
     */
    private val showEqViewsRunnable = java.lang.Runnable {
        showEqViews()
    }

    /**
     * A missing AudioManager or a music volume of zero counts as silent and hides the spectrum
     * views. Otherwise showEqViews runs on a later main-loop turn.
     */
    fun startEqAnimation() {
        if (mAudioManager == null || mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            stopEqAnimation()
        } else startAnimationHandler.post(
            showEqViewsRunnable
        )
    }

    fun stopEqAnimation() {

        // Removing the pending post first prevents a queued showEqViews from making the views
        // visible again after this stop.
        startAnimationHandler.removeCallbacks(showEqViewsRunnable)
        bassEqView?.let {
            it.visibility = android.view.View.INVISIBLE
            it.stop()
        }
        presetMini?.let {
            it.visibility = android.view.View.INVISIBLE
            it.stop()
        }
    }

    /**
     * Save preset and switch the equalizer on or off
     *
     * @param isEq Enable
     */
    fun updateEqualizerEnable(isEq: Boolean) {
        // Custom mode is detected by comparing the shown preset name with the custom string. Only
        // then are the band levels saved and the custom flag set.
        activity?.let { context ->
            if (SystemUtil.presetIndex != -1) {
                LibEqualizerUtil.savePreset(context, SystemUtil.presetIndex)
            }
            if (presetNameText != null && "${presetNameText!!.text}" == context
                    .resources.getString(R.string.fenvaro_custom)
            ) {
                LibEqualizerUtil.setCustomFlag(context, true)
                LibEqualizerUtil.saveLevels(context, lastedValues)
            } else {
                LibEqualizerUtil.setCustomFlag(context, false)
            }
            isEqEnabled = isEq
            if (isEq && mAudioManager?.isMusicActive == true) {
                startEqAnimation()
            } else {
                stopEqAnimation()
            }
            updateEnableUi()
        }
    }

    override fun onPause() {
        super.onPause()
        stopEqAnimation()
        // The animation is always stopped, but nothing is saved if showEqualizer never ran and
        // levels were never loaded.
        if (!isShowing) return
        activity?.let { context ->
            LibEqualizerUtil.savePreset(context, SystemUtil.presetIndex)
            if (presetNameText != null && "${presetNameText!!.text}" == context
                    .resources.getString(R.string.fenvaro_custom)
            ) {
                LibEqualizerUtil.setCustomFlag(context, true)
                LibEqualizerUtil.saveLevels(context, lastedValues)
            } else {
                LibEqualizerUtil.setCustomFlag(context, false)
            }
            // Strengths are read back from the arc views. A missing view stores 0.
            LibEqualizerUtil.saveBassStrength(
                context, bassView?.value ?: 0
            )
            LibEqualizerUtil.saveVirtualizerStrength(
                context, virtualizerView?.value ?: 0
            )
        }
    }

    /**
     * Save preset
     */
    fun savePreset() {
        activity?.let { context ->
            if (SystemUtil.presetIndex != -1) {
                LibEqualizerUtil.savePreset(context, SystemUtil.presetIndex)
            }
            if (presetNameText != null && "${presetNameText!!.text}" == context
                    .resources.getString(R.string.fenvaro_custom)
            ) {
                LibEqualizerUtil.setCustomFlag(context, true)
                LibEqualizerUtil.saveLevels(context, lastedValues)
            } else {
                LibEqualizerUtil.setCustomFlag(context, false)
            }
        }
    }

    /**
     * Fills lastedValues from stored custom levels if any exist, otherwise from the selected
     * preset, then pushes them to every bar. It does nothing before createBars has allocated
     * lastedValues.
     */
    fun loadCurrentValues() {
        lastedValues?.let { levels ->

            if (LibEqualizerUtil.hasLibValues(activity)) {
                val libValues =
                    LibEqualizerUtil.getLibEqualizerValue(activity)
                // copyLevels copies the whole source array, so the stored array must not be longer
                // than the band count or arraycopy throws IndexOutOfBoundsException.
                copyLevels(libValues, levels)
                SystemUtil.presetIndex = -1
                presetNameText?.text = activity?.resources?.getString(R.string.fenvaro_custom)

                saveButton?.setImageResource(R.mipmap.home_icon1)
                val theme = SystemUtil.theme
                if (isEqEnabled) {
                    // The accent tint needs SystemUtil.theme to be set. The !! throws if it is
                    // null while the equalizer is enabled.
                    saveButton?.setColorFilter(theme!!.accentColor)
                } else {
                    saveButton?.setColorFilter(Color.WHITE)
                }
            } else {
                SystemUtil.equalizerLists?.let { lists ->
                    if (lists.size > 0) {
                        var index = SystemUtil.presetIndex
                        val preset: Preset
                        // An out-of-range index falls back to the first preset, and the shared
                        // index is rewritten. For example, index 7 with 5 presets becomes 0, and
                        // so does -1.
                        if (index in lists.indices) {
                            preset = lists[index]
                        } else {
                            index = 0
                            preset = lists[0]
                        }
                        SystemUtil.presetIndex = index
                        copyLevels(preset.levels, levels)
                        presetNameText?.text = preset.name
                        saveButton?.setImageResource(SystemUtil.presetIcon(activity, index))
                        saveButton?.setColorFilter(Color.WHITE)
                    }
                }
            }
            eqBars?.let { temp ->
                val step = BandCount.shared.count()
                // Each preset's levels must have at least as many entries as there are bands, or
                // levels[i] throws.
                for (i in 0 until step) {
                    temp[i]?.visibility = android.view.View.VISIBLE
                    temp[i]?.applyLevel(levels[i], true, false, true)
                }
            }
        }
    }

    /**
     * Update preset values
     *
     * @param presetIndex Preset index
     */
    fun applyPresetToBars(presetIndex: Int) {
        // Reloads the preset list and moves the bars with setLevel. Unlike applyPresetValues it
        // does not write lastedValues.
        activity?.let {
            SystemUtil.equalizerLists = dataSet?.presets
            val levels = SystemUtil.equalizerLists!![presetIndex].levels

            val step = BandCount.shared.count()
            eqBars?.let { temp ->
                for (i in 0 until step) {
                    temp[i]?.setLevel(levels[i], true)
                }

            }
        }
    }

    /**
     * Update preset values
     *
     * @param presetIndex Preset index
     */
    fun applyPresetValues(presetIndex: Int) {
        activity?.let { context ->
            eqBars?.let { temp ->
                SystemUtil.equalizerLists = dataSet?.presets
                val levels = SystemUtil.equalizerLists!![presetIndex].levels

                val step = BandCount.shared.count()
                for (i in 0 until step) {
                    // setLevelSilently is used here and lastedValues is copied at the same time,
                    // so saved custom levels match what is shown.
                    temp[i]?.setLevelSilently(levels[i], false, false)
                    lastedValues?.set(i, levels[i])
                }
            }
        }
    }

    /**
     * Set value of bass
     *
     * @param value Value of bass
     */
    fun setBassValue(value: Int) {
        // The level is cached for later setEffectLevels calls. The label shows value / 10, so 750
        // is shown as 75%.
        bassView?.let {
            bassLevel = value
            it.value = value
            bassText?.text = "${(bassLevel) / 10}%"
        }
    }

    /**
     * Set value of virtualizer
     *
     * @param value Value of virtualizer
     */
    fun setVirtualizerValue(value: Int) {
        // Same scheme as setBassValue. For example, 1000 is shown as 100%.
        virtualizerView?.let {
            virtualizerLevel = value
            it.value = value
            virtualizerText?.text = "${(virtualizerLevel) / 10}%"
        }
    }

    /**
     * Rename or delete a preset
     *
     * @param position position of list
     */
    fun showRenameDialog(position: Int) {
        // Opens a rename/delete dialog for the preset at position. The dialog's name is taken
        // before any change, so both coroutines receive the old name.
        activity?.let { context ->

            val name = SystemUtil.equalizerLists!![position].name
            val theme = SystemUtil.theme!!
            DialogStyleBuilder()
                .setBackgroundColor(ContextCompat.getColor(context, R.color.preset_dialog_bg))
                .setTextColor(Color.WHITE)
                .setPositiveColor(theme.accentColor)
                .setHighlightColor(theme.accentColor)
                .setNegativeColor(ContextCompat.getColor(context, android.R.color.darker_gray))
                .build()
            editPresetDialog = RenameDialog(context, name)
            editPresetDialog!!.showDialog()
            editPresetDialog?.setListener(object : EditDialog.Listener() {
                override fun onDelete(callback: EditDialog.Callback) {
                    super.onDelete(callback)
                    // The last remaining preset cannot be deleted. The callback is answered false
                    // right away and no coroutine starts.
                    if (SystemUtil.equalizerLists!!.size <= 1) {
                        callback.respond(false)
                    } else {
                        // Deletion runs on the IO dispatcher, and renaming on the default
                        // dispatcher.
                        CoroutineScope(Dispatchers.IO).launch {
                            deleteClickCoroutine(
                                this@EqualizerFragment,
                                position, context, name, callback
                            )
                        }
                    }
                }

                override fun onRename(newName: String, callback: EditDialog.Callback) {
                    CoroutineScope(Dispatchers.Default).launch {
                        renameClickCoroutine(
                            newName, position, this@EqualizerFragment,
                            callback, name, context,
                        )
                    }
                }
            })
        }
    }

    /**
     * Show the preset list, or a dialog to save a new preset
     */
    fun showSaveDialog() {
        // With a preset selected, the save button opens the preset list. A new-preset dialog opens
        // only in custom mode (index -1), and only if neither the popup nor the drawer is open.
        try {
            activity?.let { context ->
                if (SystemUtil.presetIndex >= 0) {
                    popup?.showAsDropDown(presetLayout)
                    return
                }
                if (popup != null && popup!!.isShowing ||
                    context.isDrawerOpened()
                ) {
                    return
                }
                val theme = SystemUtil.theme!!
                DialogStyleBuilder()
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.preset_dialog_bg))
                    .setTextColor(Color.WHITE)
                    .setPositiveColor(theme.accentColor)
                    .setHighlightColor(theme.accentColor)
                    .setNegativeColor(ContextCompat.getColor(context, android.R.color.darker_gray))
                    .build()
                newPresetDialog = NewPresetDialog(context)


                newPresetDialog!!.showDialog()
                newPresetDialog?.setListener(object : EditDialog.Listener() {

                    override fun onSave(name: String, callback: EditDialog.Callback) {
                        CoroutineScope(Dispatchers.Default).launch {
                            saveClickCoroutine(
                                name,
                                this@EqualizerFragment,
                                context,
                                callback
                            )
                        }

                    }
                })

            }
        } catch (e: IndexOutOfBoundsException) {
            Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Copies src.size entries from the start of both arrays. dest must be at least as long as src.
     */
    fun copyLevels(src: IntArray, dest: IntArray) {
        System.arraycopy(src, 0, dest, 0, src.size)
    }

    /**
     * True when no popup has been built yet or the popup is closed.
     */
    val isPopupHidden: Boolean
        get() = if (popup == null) {
            true
        } else !popup!!.isShowing

    /**
     * Only the first BandCount.shared.count() bars are updated, so eqBars must have been rebuilt
     * after any change in band count.
     */
    fun setBarsEnabled() {
        eqBars?.let { bars ->
            val step = BandCount.shared.count()
            for (i in 0 until step) {
                bars[i]?.setEqEnable(isEqEnabled)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The AudioManager is fetched again on each resume before the music state is checked.
        activity?.let { context ->
            mAudioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (mAudioManager!!.isMusicActive && isEqEnabled) {
                startEqAnimation()
            } else {
                stopEqAnimation()
            }
        }
    }

    /**
     * Does nothing until a theme is set. Otherwise it enables or disables every control to match
     * isEqEnabled and tints them from the theme's accent color.
     */
    fun updateEnableUi() {
        SystemUtil.theme?.let { theme ->

            bassView?.setEnable(isEqEnabled)
            bassView?.refresh()
            virtualizerView?.setEnable(isEqEnabled)
            virtualizerView?.refresh()
            presetNameText?.isEnabled = isEqEnabled
            setBarsEnabled()

            val color = theme.accentColor
            // Alpha 32 of 255 gives a faint wash of the accent color. For example, 0xFF2196F3
            // becomes 0x202196F3.
            val eqAlphaColor = Color.argb(
                32, Color.red(color), Color.green(color), Color.blue(color)
            )
            bassEqView?.setBackgroundColor(eqAlphaColor)
            presetMini?.setBackgroundColor(eqAlphaColor)

            // The save button gets the accent tint only in custom mode while enabled. A selected
            // preset always shows it white.
            if (SystemUtil.presetIndex == -1 && isEqEnabled) {
                saveButton?.setColorFilter(theme.accentColor)
            } else {
                saveButton?.setColorFilter(Color.WHITE)
            }
            saveButton?.isEnabled = isEqEnabled
            // The overlay covers the controls while disabled. Tapping it shows the turn-on hint.
            disableView?.visibility = if (isEqEnabled) android.view.View.INVISIBLE
            else android.view.View.VISIBLE
        }
    }

    /**
     * Click listener of views
     *
     * @param v Views
     */
    override fun onClick(v: android.view.View) {
        val id = v.id
        if (id == R.id.eqList) {

            // The preset list opens only while the drawer is closed or when there is no activity.
            if (activity?.isDrawerOpened() != true) {
                popup?.showAsDropDown(presetLayout)
            }

        } else if (id == R.id.saveBtn) {

            showSaveDialog()
        } else if (id == R.id.vi_disable) {

            listener?.showTurnOnHint()
        }
    }

    /**
     * Closes any preset dialog and falls back to a valid preset. For example, an index of -1, or 8
     * with 8 presets, becomes 0. Then it shows that preset's name and icon and moves the bars to
     * it.
     */
    fun restorePresetState() {
        if (newPresetDialog != null && newPresetDialog!!.isShowing) {
            newPresetDialog?.dismiss()
        }
        if (editPresetDialog != null && editPresetDialog!!.isShowing) {
            editPresetDialog?.dismiss()
        }
        val index = SystemUtil.presetIndex
        // The shared preset list must be set. The !! throws if it is null.
        val equalizerListsSize = SystemUtil.equalizerLists!!.size

        SystemUtil.presetIndex = if (index < 0 || index >= equalizerListsSize) 0 else index

        presetNameText?.text = SystemUtil.equalizerLists!![SystemUtil.presetIndex].name
        saveButton?.setImageResource(
            SystemUtil.presetIcon(
                activity, SystemUtil.presetIndex
            )
        )
        saveButton?.setColorFilter( Color.WHITE)

        applyPresetToBars(SystemUtil.presetIndex)
    }

    /**
     * Rebuilds the screen after the band count changes: presets first, then the bars, the list
     * adapter and the levels. The one-time layout shift is allowed to run again.
     */
    fun  rebuildUi(){
        // The band count may have changed, so the presets come again from its table.
        SystemUtil.equalizerLists = dataSet?.presets
        createBars()
        setupPresetList()
        loadCurrentValues()
        setBarsEnabled()
        isFirst = true
        startAnimation()
    }

    companion object

}
