/*
 * Builds the settings menu that runs inside MainActivity, with toggle rows for vibration and the
 * changedTen option, themed buttons that open other screens, a gift entry and a promotion slot.
 * onAttach stores the host, onCreateView inflates main_menu, bindViews fills the view fields and
 * setupMenu reads saved state and wires most listeners, and onActivityCreated wires the remaining
 * buttons. Colors come from SystemUtil.theme through applySwitchTint and applyThemeBackgrounds,
 * which are public and can be called again. The promotion view is refreshed through a main-thread
 * Handler only while the fragment is resumed, and the gift badge is recomputed on each resume.
 */
package unnamed

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.widget.CompoundButtonCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.fenvaro.marquee.MarqueeSmallCircleView
import com.fenvaro.marquee.ui.MarqueeSettings3Activity
import audio.sound.effect.bass.virtrualizer.equalizer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import net.fenvaro.eq.bassbooster.MainActivity

/**
 * A simple [Fragment] subclass.
 * Use the [MainMenuFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainMenuFragment : Fragment() {

    /**
     * Set in onResume and cleared in onPause; refreshPromotionIfVisible checks it, so a refresh
     * that was posted but runs after a pause does nothing.
     */
    private var isResumed = false
    var scrollMenu: NestedScrollView? = null
    var vibrateSwitch: SwitchCompat?= null
    var vibrateLayout: RelativeLayout? = null
    var themeButton: TextView? = null
    var rateButton: TextView? = null
    var checkButton: TextView? = null
    var feedbackButton: TextView? = null
    var privateButton: TextView? = null
    var marqueeButton: TextView? = null
    var marqueeLayout: RelativeLayout? = null
    var smallCircleView: MarqueeSmallCircleView?= null
    var proVersionText: TextView?= null

    var changedTenLayout: RelativeLayout? = null
    var changedTenSwitch: SwitchCompat?= null

    var giftLayout: RelativeLayout?= null
    var menuBadgeText: TextView?= null

    var promotionIcon : View?= null
    var promotionPlayIconLayout: View?= null
    var promotionPlayIcon: ImageView?= null
    var promotionAppInfo: TextView?= null

    /**
     * Bound to the main looper, so refreshRunnable always runs on the UI thread, after the message
     * that posted it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable {
        refreshPromotionIfVisible()
    }
    private var mainActivity: MainActivity?= null

    /**
     * The cast throws ClassCastException if the host is not a MainActivity, so this fragment can
     * only be attached to that activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = context as MainActivity
    }

    /**
     * Cleared here, so the many mainActivity?. calls and ?: return guards do nothing once the
     * fragment is detached.
     */
    override fun onDetach() {
        super.onDetach()
        mainActivity = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.main_menu, container, false)
        // bindViews must run before setupMenu, because setupMenu only works through the fields it
        // fills.
        bindViews(view)
        setupMenu()
        return view
    }

    private fun bindViews(view: View) {
        vibrateSwitch = view.findViewById(R.id.isVibrate)
        rateButton = view.findViewById(R.id.rateBtn)
        checkButton = view.findViewById(R.id.checkBtn)
        feedbackButton = view.findViewById(R.id.feedbackBtn)
        privateButton = view.findViewById(R.id.privateBtn)
        marqueeButton = view.findViewById(R.id.marqueeBtn)
        marqueeLayout = view.findViewById(R.id.marqueeLayout)
        smallCircleView = view.findViewById(R.id.smallCircleView)
        scrollMenu = view.findViewById(R.id.sc_menu)
        menuBadgeText = view.findViewById(R.id.menu_tv_badge)
        giftLayout = view.findViewById(R.id.toolbar_gift)
        promotionIcon = view.findViewById(R.id.promotion_icon)
        promotionPlayIconLayout = view.findViewById(R.id.promotion_play_icon_layout)
        promotionPlayIcon = view.findViewById(R.id.promotion_play_icon_layout_icon)
        promotionAppInfo = view.findViewById(R.id.promotion_play_icon_layout_app_info)
        vibrateLayout = view.findViewById(R.id.vibrateLayout)
        themeButton = view.findViewById(R.id.themeLayout)
        proVersionText = view.findViewById(R.id.proVersion)
        changedTenLayout = view.findViewById(R.id.changedTenBtn)
        changedTenSwitch = view.findViewById(R.id.isChangedTen)

        // Runs only while attached, and gives each switch its own StateListDrawable built from the
        // same open and closed images.
        mainActivity?.let { activity ->
            val vibrateDrawable = StateListDrawable()
            vibrateDrawable.addState(
                intArrayOf(android.R.attr.state_checked),
                ContextCompat.getDrawable(activity, R.mipmap.home_button1_open)
            )
            // A negated attribute matches the unchecked state, so this image shows whenever the
            // switch is off.
            vibrateDrawable.addState(
                intArrayOf(-android.R.attr.state_checked),
                ContextCompat.getDrawable(activity, R.mipmap.home_button_no)
            )
            vibrateSwitch?.buttonDrawable = vibrateDrawable

            val changedTenDrawable = StateListDrawable()
            changedTenDrawable.addState(
                intArrayOf(android.R.attr.state_checked),
                ContextCompat.getDrawable(activity, R.mipmap.home_button1_open)
            )
            changedTenDrawable.addState(
                intArrayOf(-android.R.attr.state_checked),
                ContextCompat.getDrawable(activity, R.mipmap.home_button_no)
            )
            changedTenSwitch?.buttonDrawable = changedTenDrawable
        }

        // Clears any touch listener on the switches; the toggling itself is driven by the click
        // listeners on their parent rows.
        vibrateSwitch?.setOnTouchListener(null)
        changedTenSwitch?.setOnTouchListener(null)
    }

    private fun setupMenu() {
        // When detached there is no activity, so no saved state is read and none of the listeners
        // below are set.
        val activity = mainActivity ?: return
        proVersionText?.visibility = View.GONE
        giftLayout?.visibility = View.GONE

        val pref = activity.getSharedPreferences("setting_preference", MODE_PRIVATE)
        // A missing is_vibration key counts as on, so the switch starts checked on a fresh
        // install; onVibrateClick writes the same key.
        vibrateSwitch?.isChecked = pref?.getBoolean("is_vibration", true) ?: true
        changedTenSwitch?.isChecked = LibEqualizerUtil.isChangedTen(activity)

        // Q is API 29, so on Android 9 and older the changedTen row is hidden and its listener can
        // never fire.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            changedTenLayout?.visibility = View.GONE
        }

        updateSmallCircle()

        giftLayout?.setOnClickListener { openGift(activity, it) }
        promotionIcon?.visibility = View.VISIBLE

        // the icon's params must be ConstraintLayout params; size is 30dp
        (promotionPlayIcon?.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The dp value is turned into pixels and truncated; at a density of 2.75, 30 * 2.75 =
            // 82.5 gives 82 px.
            width = (30 * resources.displayMetrics.density).toInt()
            height = (30 * resources.displayMetrics.density).toInt()
        }

        (promotionAppInfo?.layoutParams as ConstraintLayout.LayoutParams).setMargins(
            (15 * resources.displayMetrics.density).toInt(), 0, 0, 0
        )
        // textSize takes scaled pixels, so 16 here is 16sp.
        promotionAppInfo?.textSize = 16.0f
        promotionAppInfo?.setTextColor(Color.WHITE)

        vibrateLayout?.setOnClickListener { onVibrateClick(activity, it) }

        themeButton?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                activity.showColorPopupWindow()
            }

            override fun onCancel() {}
        })

        proVersionText?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                MenuActions.openProVersion(activity)
            }

            override fun onCancel() {}
        })

        changedTenLayout?.setOnClickListener { onChangedTenClick(activity, it) }

        // Tint and backgrounds are applied after the listeners are set, and the same two methods
        // can be called later to reapply the theme.
        applySwitchTint()
        applyThemeBackgrounds()

        ScrollViewHelper.setupScrollView(activity, scrollMenu)
    }

    fun updateSmallCircle() {
        MarqueeViewHelper.initSmallCircle(mainActivity, smallCircleView)
    }

    /**
     * Builds the marquee settings just before MarqueeSettings3Activity is opened. The base colors
     * come from resources, and the accent colors and switch and check drawables are added only
     * when SystemUtil.theme is not null. As an example of the hex form, an accent of 0xFF2196F3 is
     * formatted as "#FF2196F3", with alpha first and eight digits kept.
     */
    private fun configureMarquee() {
        val activity = mainActivity ?: return
        val marqueeSetting = MarqueeSettings.Builder().apply {
            setMarqueeEnabled(true)
            setBackgroundColor(ContextCompat.getColor(activity, R.color.color_marquee_content_bg))
            setContentBackgroundColor(ContextCompat.getColor(activity, R.color.color_marquee_content_bg))
            setSeekBarOffColor(ContextCompat.getColor(activity, R.color.color_marquee_seek_bar_off))
            setSeekBarBackgroundColor(ContextCompat.getColor(activity, R.color.color_marquee_seek_bar_bg))
            setSeekBarThumbOffColor(ContextCompat.getColor(activity, R.color.color_marquee_seek_bar_off))
            setAutoColor(false)
        }
        val theme = SystemUtil.theme
        if (theme != null) {
            marqueeSetting.setAccentColor(theme.accentColor)
                .setAccentColorHex(String.format("#%08X", theme.accentColor))
                .setSeekBarProgressColor(theme.accentColor)
                .setSeekBarThumbColor(theme.accentColor)
                .setSwitchOnDrawable(DrawableHelper.getTintedDrawable(activity, R.mipmap.home_button1_open, theme.accentColor))
                .setSwitchOffDrawable(ContextCompat.getDrawable(activity, R.mipmap.home_button_no))
                .setCheckOnDrawable(DrawableHelper.getTintedDrawable(activity, R.mipmap.home_button1_open, theme.accentColor))
                .setCheckOffDrawable(ContextCompat.getDrawable(activity, R.mipmap.home_button_no))
        }
        marqueeSetting.build()
    }

    /**
     * Clicks land on the row, not on the switch, so the switch is flipped by hand. The new state
     * goes to the activity at once and is written under is_vibration on an IO coroutine, so the
     * disk write stays off the main thread.
     */
    private fun onVibrateClick(activity: MainActivity, view: View) {
        vibrateSwitch?.let { switch ->
            switch.isChecked = !switch.isChecked
            activity.setVibrateEnabled(switch.isChecked)
            CoroutineScope(Dispatchers.IO).launch {
                activity.getSharedPreferences("setting_preference", MODE_PRIVATE)?.edit {
                    putBoolean("is_vibration", switch.isChecked)
                }
            }
        }
    }

    /**
     * refreshEqualizer is called before the new changedTen state is requested.
     */
    private fun onChangedTenClick(activity: MainActivity, view: View) {
        activity.refreshEqualizer()
        // Requests the opposite of the current switch state without flipping the switch;
        // syncChangedTenSwitch later reads the stored state back.
        changedTenSwitch?.let { switch ->
            ChangedTenHelper.setChangedTen(activity, !switch.isChecked)
        }
    }

    /**
     * The two arrays match by index: the unchecked state gets arc_progress_off and the checked
     * state gets the theme's accent color. Both switches get an identical tint list built from the
     * same states.
     */
    fun applySwitchTint() {
        val activity = mainActivity ?: return
        val theme = SystemUtil.theme
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        vibrateSwitch?.let { switch ->
            CompoundButtonCompat.setButtonTintList(
                switch,
                ColorStateList(
                    states,
                    intArrayOf(
                        ContextCompat.getColor(activity, R.color.arc_progress_off),
                        theme.accentColor
                    )
                )
            )
        }
        changedTenSwitch?.let { switch ->
            CompoundButtonCompat.setButtonTintList(
                switch,
                ColorStateList(
                    states,
                    intArrayOf(
                        ContextCompat.getColor(activity, R.color.arc_progress_off),
                        theme.accentColor
                    )
                )
            )
        }
    }

    /**
     * createBackground is called once for each view, so no two views are given the same returned
     * object.
     */
    fun applyThemeBackgrounds() {
        val theme = SystemUtil.theme
        themeButton?.background = DrawableHelper.createBackground(theme.accentColor)
        proVersionText?.background = DrawableHelper.createBackground(theme.accentColor)
        vibrateLayout?.background = DrawableHelper.createBackground(theme.accentColor)
        changedTenLayout?.background = DrawableHelper.createBackground(theme.accentColor)
        rateButton?.background = DrawableHelper.createBackground(theme.accentColor)
        privateButton?.background = DrawableHelper.createBackground(theme.accentColor)
        checkButton?.background = DrawableHelper.createBackground(theme.accentColor)
        feedbackButton?.background = DrawableHelper.createBackground(theme.accentColor)
        marqueeLayout?.background = DrawableHelper.createBackground(theme.accentColor)
        giftLayout?.background = DrawableHelper.createBackground(theme.accentColor)
    }

    /**
     * The gift entry shows only when ActivationChecker reports normal activation and piracy mode
     * is off, and the badge also needs a positive count. For example, when activated with a count
     * of 0, the gift row is visible and the badge is gone, though its text is still set to "0".
     */
    fun updateGiftBadge() {
        val isNormalActivated = ActivationChecker.isNormalActivated(mainActivity)
        val showGiftMenu = isNormalActivated && !PromotionHelper.isPiracyMode()

        menuBadgeText?.let { badge ->
            badge.text = PromotionHelper.getGiftCount().toString()
            badge.visibility = if (showGiftMenu && PromotionHelper.getGiftCount() > 0) View.VISIBLE else View.GONE
        }
        giftLayout?.visibility = if (showGiftMenu) View.VISIBLE else View.GONE
    }

    /**
     * These buttons are wired here rather than in setupMenu, after onCreateView has filled their
     * fields; each handler reads mainActivity when clicked, so a detached fragment passes null or
     * skips the call.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rateButton?.setOnClickListener {
            RateHelper.rate(mainActivity)
        }

        // Passes a click on the play-icon layout on to promotionIcon, so whatever handles that
        // icon's click also handles this layout.
        promotionPlayIconLayout?.setOnClickListener {
            promotionIcon?.performClick()
        }

        privateButton?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                MenuActions.openPrivacyPolicy(mainActivity)
            }

            override fun onCancel() {}
        })

        checkButton?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                mainActivity?.let { PromotionHelper.checkUpdate(it) }
            }

            override fun onCancel() {}
        })

        feedbackButton?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                MenuActions.sendFeedback(mainActivity)
            }

            override fun onCancel() {}
        })

        marqueeLayout?.setOnClickListener(object : SafeClickListener() {
            override fun onConfirm() {
                mainActivity?.let { activity ->
                    configureMarquee()
                    // Started through the activity rather than the fragment, so the result comes
                    // back to MainActivity's onActivityResult with request code 57.
                    activity.startActivityForResult(IntentHelper.create(activity, MarqueeSettings3Activity::class.java), 57)
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * Overwrites the switch with LibEqualizerUtil.isChangedTen, the same source setupMenu reads
     * when the view is created.
     */
    fun syncChangedTenSwitch() {
        changedTenSwitch?.isChecked = LibEqualizerUtil.isChangedTen(mainActivity)
    }

    override fun onResume() {
        super.onResume()
        PromotionHelper.onMenuResume(mainActivity)
        // The flag is set before the post, so the queued refreshRunnable passes its isResumed
        // check unless onPause runs first.
        isResumed = true
        mainHandler.post(refreshRunnable)
        updateGiftBadge()
    }

    /**
     * Uses the fragment's own activity property, not mainActivity.
     */
    private fun refreshPromotionIfVisible() {
        if (isResumed) {
            PromotionHelper.showPromotion(activity, promotionPlayIconLayout, promotionPlayIcon, promotionAppInfo)
        }
    }

    /**
     * Unlike refreshPromotionIfVisible, this shows the promotion whether or not the fragment is
     * resumed.
     */
    fun refreshPromotion() {
        PromotionHelper.showPromotion(mainActivity, promotionPlayIconLayout, promotionPlayIcon, promotionAppInfo)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun newInstance() = MainMenuFragment()

        /**
         * Private to the companion, so it is reached only through the gift row's click listener
         * set in setupMenu.
         */
        private fun openGift(main: MainActivity, view: View) {
            main.startActivity(
                IntentHelper.create(main, GiftWithGameActivity::class.java)
            )
        }
    }
}
