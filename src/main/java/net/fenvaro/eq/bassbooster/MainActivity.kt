/*
 * Runs the main equalizer screen: it binds to IEqualizerService, keeps a two-page pager (equalizer
 * and volume boost) in step with it, and drives a small track bar with previous, play and next
 * buttons. User input from the switch, the pages, the volume keys and the colour popup is passed
 * to the service through the listener methods. Two broadcast receivers bring changes back:
 * playbackReceiver handles track and play-state broadcasts from the player, and actionReceiver
 * handles the app's own effect, settings and exit broadcasts. The activity syncs the UI with the
 * service once both the service connection and a window focus change have happened. The field
 * musicService is null before binding and after disconnection, so every call to it is guarded and
 * its exceptions are printed rather than thrown.
 */
package net.fenvaro.eq.bassbooster

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.Vibrator
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.marquee.view.MarqueeView
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.service.IEqualizerService
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual
import audio.sound.effect.bass.virtrualizer.equalizer.R
import unnamed.BaseActivity
import unnamed.ColorAdapter
import unnamed.ColorPickerDialog
import unnamed.ColorPrefs
import unnamed.OrientationUtil
import unnamed.DisplayHelper
import unnamed.DrawableHelper
import unnamed.EffectActions
import unnamed.EffectControlListener
import unnamed.EqualizerListener
import unnamed.GiftItem
import unnamed.GiftSettings
import unnamed.MainPagerAdapter
import unnamed.MarqueeHelper
import unnamed.MarqueeSettings
import unnamed.MediaKeyHelper
import unnamed.MusicState
import unnamed.MainMenuFragment
import unnamed.PermissionHelper
import unnamed.PickerStyleBuilder
import unnamed.PlayerActions
import unnamed.PromotionManager
import unnamed.ReceiverHelper
import unnamed.ServiceBinder
import unnamed.SystemUiHelper
import unnamed.SystemUtil
import unnamed.TrackController
import unnamed.TrackInfoHelper
import unnamed.broadcastFactory

/** Runs one of the hand-written coroutine blocks (InitDataCoroutine, ...) as a launch block. */
@Suppress("UNCHECKED_CAST")
private fun ((CoroutineScope, Continuation<in Unit>) -> Any?).asBlock() = this as suspend CoroutineScope.() -> Unit

/**
 * Serves as the listener for the pages (EqualizerListener, EffectControlListener), the tabs, the
 * drawer and its own click targets, so most callbacks end up in this one class and share its
 * fields.
 */
class MainActivity : BaseActivity(), EqualizerListener, EffectControlListener, TabLayout.OnTabSelectedListener,
    View.OnClickListener, DrawerLayout.DrawerListener {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    companion object {
        /** Non-null only while the activity is alive; cleared in [onDestroy]. */
        @JvmField
        var currentActivity: MainActivity? = null

        /**
         * The icon for tab i is tabIcons[i], read in updateTabIcons, so the tab bar may hold at
         * most as many tabs as this array has entries, which is two.
         */
        @JvmField
        val tabIcons = intArrayOf(
            R.drawable.ic_tab_equalizer,
            R.drawable.ic_tab_volume_boost
        )

        // Static forms of the activity's members, for the coroutine blocks and listeners that
        // work on it from outside.
        fun refreshTheme(activity: MainActivity) = activity.refreshTheme()
        /**
         * These accessors return the fields as they are at call time: settingsPrefs,
         * receiverHelper and audioManager stay null until initData runs, and colorPopup stays null
         * until the colour popup is first shown.
         */
        fun getPopupWindow(activity: MainActivity) = activity.colorPopup
        fun getSettingsPrefs(activity: MainActivity) = activity.settingsPrefs
        fun setVibrateEnabled(activity: MainActivity, enabled: Boolean) = activity.setVibrateEnabled(enabled)
        fun getReceiverManager(activity: MainActivity) = activity.receiverHelper
        fun getPlaybackReceiver(activity: MainActivity) = activity.playbackReceiver
        fun getAudioManager(activity: MainActivity) = activity.audioManager
    }

    // -------------------------------------------------------------------------
    // View references  (populated in initView())
    // -------------------------------------------------------------------------

    private var drawerLayout: DrawerLayout? = null
    /**
     * Every view field stays null until initView runs, and each use goes through a safe call, so a
     * broadcast or coroutine that runs earlier skips its view work instead of failing.
     */
    private var menuButton: ImageButton? = null
    private var switchButton: SwitchCompat? = null
    private var openText: TextView? = null
    private var marqueeView: MarqueeView? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var playRoot: RelativeLayout? = null
    private var trackLayout: RelativeLayout? = null
    private var prevButton: ImageView? = null
    private var playButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var trackNameView: TextView? = null
    private var trackArtistView: TextView? = null
    /**
     * Shown or hidden only by updateGiftDot, which runs from onResume and after the gift list
     * loads.
     */
    private var giftDot: ImageView? = null
    private var adLayout: LinearLayout? = null
    private var adBannerLayout: LinearLayout? = null

    // -------------------------------------------------------------------------
    // Helpers / services
    // -------------------------------------------------------------------------

    private var musicService: IEqualizerService? = null

    /** Set when the service connects; cleared once the UI has been synced with it. */
    private var serviceSyncPending = false

    /** True once onWindowFocusChanged has fired for the Activity lifecycle. */
    private var windowFocused = false

    /**
     * Created at the end of the second coroutine in initData, so clicks that go through
     * defaultClickListener or the open text do nothing before that coroutine finishes.
     */
    private var trackHelper: TrackController? = null
    private var receiverHelper: ReceiverHelper? = null
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Stays null if ServiceBinder.bind returned null, and in that case initData finishes the
     * activity; onDestroy unbinds only when a token exists.
     */
    private var serviceToken: ServiceBinder.ServiceToken? = null
    /**
     * Read by the track-button listeners and updateTrackButtonMode to find out whether music is
     * playing right now; it is null until initData runs.
     */
    private var audioManager: AudioManager? = null
    private var vibrator: Vibrator? = null
    private var settingsPrefs: SharedPreferences? = null

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    /** Currently active ViewPager tab index (0 = equalizer, 1 = volume boost). */
    private var currentTab = 0

    /** True until the first play-state broadcast has been received. */
    private var playStateKnown = true

    /** Main-thread [Handler] used for the delayed button alpha update. */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Written from a Main-dispatcher coroutine in initData and cleared in onDestroy; callers use
     * it through safe calls, so the menu work is skipped while the fragment is missing.
     */
    @Volatile
    private var menuFragment: MainMenuFragment? = null

    /**
     * Checked on every vibrate call and changed only through setVibrateEnabled, which the
     * companion exposes to code outside this class.
     */
    private var vibrateEnabled = true

    /**
     * Each call to showColorPopupWindow puts a new popup here; onResume and onDestroy act on the
     * latest one.
     */
    private var colorPopup: PopupWindow? = null

    /**
     * Kept in step both by drawer callbacks and by the places that open or close the drawer
     * directly; isDrawerOpened reads it.
     */
    private var drawerOpened = false

    // Track button states; when all of them are false the buttons are dimmed
    private var playHeld = false
    /**
     * A play-state broadcast sets all three flags to true at once, and the track-button clicks
     * clear them one by one before scheduling alphaUpdater.
     */
    private var nextHeld = false
    private var prevHeld = false

    /** Dims the track buttons when no button state is set, otherwise shows them fully opaque. */
    private val alphaUpdater = object : Runnable {
        // Runs 2.5 s after each scheduleButtonAlphaUpdate call and reads the flags at that moment,
        // so a play-state broadcast that arrives in between keeps the buttons fully opaque.
        override fun run() {
            synchronized(this) {
                if (!playHeld && !nextHeld && !prevHeld) {
                    // An image alpha of 117 out of 255 draws the buttons at about 46 % opacity.
                    nextButton?.imageAlpha = 117
                    playButton?.imageAlpha = 117
                    prevButton?.imageAlpha = 117
                } else {
                    nextButton?.imageAlpha = 255
                    playButton?.imageAlpha = 255
                    prevButton?.imageAlpha = 255
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Click listeners  (assigned in setTrackButtonMode based on current playback state)
    // -------------------------------------------------------------------------

    /** Opens the music player; assigned to all track buttons when not in playing mode. */
    private val defaultClickListener = View.OnClickListener {
        // When trackHelper is still null the click is ignored.
        trackHelper?.openPlayer()
    }

    /** Sends a play/pause command. */
    private val playClickListener = View.OnClickListener {
        // Example: a tap clears playHeld while the other flags are still true from a play-state
        // broadcast, so the run 2.5 s later keeps full alpha; the buttons dim only once all three
        // flags are false.
        playHeld = false
        scheduleButtonAlphaUpdate()
        MediaKeyHelper.playPause(this@MainActivity)
    }

    /** Sends a "previous" command. */
    private val prevClickListener = View.OnClickListener {
        val manager = audioManager
        // The flag is cleared only while no music is active; during playback it stays set, and the
        // buttons keep full alpha after the delayed run.
        if (manager != null && !manager.isMusicActive) {
            prevHeld = false
            scheduleButtonAlphaUpdate()
        }
        MediaKeyHelper.previous(this@MainActivity)
    }

    /** Sends a "next" command. */
    private val nextClickListener = View.OnClickListener {
        val manager = audioManager
        if (manager != null && !manager.isMusicActive) {
            nextHeld = false
            scheduleButtonAlphaUpdate()
        }
        MediaKeyHelper.next(this@MainActivity)
    }

    // -------------------------------------------------------------------------
    // Broadcast receivers
    // -------------------------------------------------------------------------

    /**
     * Handles broadcasts of the music player:
     * - track info changes
     * - play state changes
     * - playback stop
     */
    private val playbackReceiver = object : BroadcastReceiver() {
        // All three branches run on the player's broadcasts, and any exception from the view or
        // fragment work is caught and printed so that one bad broadcast does not end the receiver.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if (PlayerActions.metaChangedAction(context) == action) {
                    // updateFromIntent fills the two text views from the intent, and isUpdated
                    // turns its result into success or failure; only a failure shows the toast.
                    if (!TrackInfoHelper.isUpdated(
                            TrackInfoHelper.updateFromIntent(intent, trackNameView, trackArtistView)
                        )
                    ) {
                        Toast.makeText(context, R.string.toast_song_failed, Toast.LENGTH_SHORT).show()
                    }
                } else if (PlayerActions.playStateChangedAction(context) == action) {
                    // The chained assignments set all three held flags to true, so the next
                    // alphaUpdater run shows the buttons fully opaque.
                    prevHeld = true
                    nextHeld = prevHeld
                    playHeld = nextHeld
                    // Once playStateKnown is false, updateTrackButtonMode always chooses mode 1
                    // without asking AudioManager, because a play-state broadcast proves a player
                    // is there.
                    playStateKnown = false
                    updateTrackButtonMode()
                    // A broadcast without the extra counts as paused.
                    val isPlaying = intent.getBooleanExtra("isPlaying", false)
                    updatePlayButton(isPlaying)
                    // The hint text is swapped for the track bar the first time a play state
                    // arrives; after that the visibility checks keep these calls from repeating.
                    if (openText != null) {
                        if (openText?.visibility != View.GONE) {
                            openText?.visibility = View.GONE
                        }
                    }
                    if (trackLayout != null) {
                        if (trackLayout?.visibility != View.VISIBLE) {
                            trackLayout?.visibility = View.VISIBLE
                            prevButton?.visibility = View.VISIBLE
                            playButton?.visibility = View.VISIBLE
                            nextButton?.visibility = View.VISIBLE
                        }
                    }
                    // Makes the buttons send media commands from now on, whatever
                    // updateTrackButtonMode chose just above.
                    setTrackButtonMode(1)
                    var enabled = true
                    // enabled stays true if the service call throws, but becomes false when no
                    // service is bound, because the elvis operator covers only the null case.
                    try {
                        enabled = musicService?.isEqualizerEnabled() ?: false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The equalizer animation runs only when music plays and the equalizer is on;
                    // pausing or switching off stops it.
                    if (pagerAdapter?.equalizerFragment() != null) {
                        if (isPlaying && enabled) {
                            pagerAdapter?.equalizerFragment()?.startEqAnimation()
                        } else {
                            pagerAdapter?.equalizerFragment()?.stopEqAnimation()
                        }
                    }
                    // The volume page's visualizers follow the play state alone, not the equalizer
                    // switch.
                    if (pagerAdapter?.volumeFragment() != null) {
                        if (isPlaying) {
                            pagerAdapter?.volumeFragment()?.startVisualizers()
                        } else {
                            pagerAdapter?.volumeFragment()?.stopVisualizers()
                        }
                    }
                } else if (PlayerActions.playbackStoppedAction(context) == action) {
                    // Clears the track title and artist when the player reports that playback has
                    // stopped.
                    TrackInfoHelper.reset(trackNameView, trackArtistView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles app-wide equalizer broadcasts:
     * - exit request
     * - equalizer switch toggle
     * - effect, bass-boost and virtualizer changes
     * - widget preset update
     * - volume boost, settings and volume changes
     */
    private val actionReceiver = object : BroadcastReceiver() {

        /** Sends the current bass-boost and virtualizer levels to the service. */
        private fun syncDelayed(activity: MainActivity) {
            // Runs one second after an effect broadcast and reads the levels from the equalizer
            // page at that moment, so the service gets the values the page shows after it has
            // applied the broadcast; each broadcast posts its own run.
            if (activity.musicService != null) {
                if (activity.pagerAdapter?.equalizerFragment() != null) {
                    try {
                        val svc = activity.musicService
                        if (svc != null) {
                            val bass = activity.pagerAdapter?.equalizerFragment()?.bassLevel ?: 0
                            val virtualizer = activity.pagerAdapter?.equalizerFragment()?.virtualizerLevel ?: 0
                            // Only RemoteException is caught here, so any other exception thrown
                            // by the service call propagates out of the delayed run.
                            svc.setEffectLevels(bass, virtualizer)
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Each action is compared in turn and only the first match is handled; an action that
            // matches none of them is ignored.
            if (EffectActions.getInstance(context).exitAction() == intent.action) {
                finish()
            } else if ("audio.sound.effect.bass.virtrualizer.equalizereq_switch_action" == intent.action) {
                // Starts as true so that a failing service call leaves the switch on; a missing
                // service gives false through the elvis operator.
                var isPlaying = true
                try {
                    isPlaying = musicService?.isEqualizerEnabled() ?: false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                setEqualizerEnabled(isPlaying)
            } else if (EffectActions.getInstance(this@MainActivity).effectsChangedAction() == intent.action) {
                if (pagerAdapter?.equalizerFragment() != null) {
                    pagerAdapter?.equalizerFragment()?.loadCurrentValues()
                }
                // The page loads its current values at once, and the service is resynced from the
                // page one second later through syncDelayed.
                Handler(Looper.getMainLooper()).postDelayed({ syncDelayed(this@MainActivity) }, 1000L)
            } else if (EffectActions.getInstance(this@MainActivity).bassBoostAction() == intent.action) {
                // A broadcast without extras is ignored completely: neither the page nor the
                // service is updated.
                val bg = intent.extras
                if (bg != null) {
                    // A missing key reads as 0, which sets the bass slider to its zero value.
                    val strength = bg.getInt("bundle_bass_boost", 0)
                    if (pagerAdapter?.equalizerFragment() != null) {
                        pagerAdapter?.equalizerFragment()?.setBassValue(strength)
                    }
                    Handler(Looper.getMainLooper()).postDelayed({ syncDelayed(this@MainActivity) }, 1000L)
                }
            } else if (EffectActions.getInstance(this@MainActivity).virtualizerAction() == intent.action) {
                val bg = intent.extras
                if (bg != null) {
                    val strength = bg.getInt("bundle_virtualizer", 0)
                    if (pagerAdapter?.equalizerFragment() != null) {
                        pagerAdapter?.equalizerFragment()?.setVirtualizerValue(strength)
                    }
                    Handler(Looper.getMainLooper()).postDelayed({ syncDelayed(this@MainActivity) }, 1000L)
                }
            } else if ("audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update_ui" == intent.action) {
                // Only the equalizer page reacts; it refreshes which preset is shown as selected.
                if (pagerAdapter?.equalizerFragment() != null) {
                    pagerAdapter?.equalizerFragment()?.refreshSelectedPreset()
                }
            } else if (EffectActions.getInstance(context).volumeBoostAction() == intent.action) {
                // Restores the volume shown on the volume-boost page; nothing happens while that
                // page has not been created.
                if (pagerAdapter?.volumeFragment() != null) {
                    pagerAdapter?.volumeFragment()?.restoreVolume()
                }
            } else if (EffectActions.getInstance(context).settingsChangedAction() == intent.action) {
                // A settings change reaches both the drawer menu and the equalizer page, which
                // rebuilds its UI.
                if (menuFragment != null) {
                    menuFragment?.syncChangedTenSwitch()
                }
                if (pagerAdapter?.equalizerFragment() != null) {
                    pagerAdapter?.equalizerFragment()?.rebuildUi()
                }
            } else if (EffectActions.getInstance(context).volumeChangedAction() == intent.action) {
                if (pagerAdapter?.volumeFragment() != null) {
                    // A missing extra gives 0 as the current volume.
                    pagerAdapter?.volumeFragment()?.updateVolume(
                        intent.getIntExtra("volume_current_value", 0)
                    )
                }
                if (pagerAdapter?.equalizerFragment() != null) {
                    pagerAdapter?.equalizerFragment()?.updateEqAnimation()
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Service connection
    // -------------------------------------------------------------------------

    /** Binds to [IEqualizerService]; on connect kicks off a service sync. */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The binder is wrapped into the AIDL interface and the sync is flagged; syncWithService
        // runs at once but does nothing until a window focus change has also happened.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicService = IEqualizerService.Stub.asInterface(service)
            serviceSyncPending = true
            syncWithService()
        }

        // Nulls the service so that every later call is skipped until a new connection arrives.
        override fun onServiceDisconnected(name: ComponentName) {
            musicService = null
        }
    }

    // -------------------------------------------------------------------------
    // Drawer listener
    // -------------------------------------------------------------------------

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /**
     * The menu fragment refreshes its promotion each time the drawer is fully opened.
     */
    override fun onDrawerOpened(drawerView: View) {
        drawerOpened = true
        menuFragment?.refreshPromotion()
    }

    override fun onDrawerClosed(drawerView: View) {
        drawerOpened = false
    }

    /** Resets the tab texts and icon margins once the drawer is idle. */
    override fun onDrawerStateChanged(newState: Int) {
        // Runs after every drag, open or close settles, and restores the tab labels and icon
        // margins the tab views may have lost meanwhile.
        val tabBar = tabLayout
        // Runs each time an open, close or abandoned drag settles.
        if (tabBar != null && newState == DrawerLayout.STATE_IDLE) {
            for (i in 0 until tabBar.tabCount) {
                val tab = tabLayout?.getTabAt(i)
                if (tab != null) {
                    // Setting the empty string first makes the next call a real change of text, so
                    // the tab lays out its label again.
                    tab.setText("")
                    tab.setText(MainPagerAdapter.tabTitles()[i])
                }
            }
            for (i in 0 until tabBar.tabCount) {
                val tab = tabBar.getTabAt(i)
                if (tab != null) {
                    // The first child of each tab view is taken to be laid out by a LinearLayout;
                    // other layout params would throw a ClassCastException here.
                    val layParam = tab.view.getChildAt(0).layoutParams as LinearLayout.LayoutParams
                    layParam.bottomMargin = 0
                    tab.view.getChildAt(0).layoutParams = layParam
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppInitializer.init runs before anything else, so everything below it can rely on it.
        super.onCreate(savedInstanceState)
        AppInitializer.init()
        try {
            // Locks the screen to landscape when the device is in landscape; the orientation is
            // set only when it differs, so an activity that is already locked keeps its state.
            if (OrientationUtil.isLandscape(this)) {
                val orientation = requestedOrientation
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
            SystemUiHelper.setup(this, true)
            setContentView(R.layout.activity_main)
            // Set before the coroutine and the views, so helpers that reach the activity through
            // currentActivity find it from this point on.
            currentActivity = this
            // Dispatchers.Unconfined starts InitDataCoroutine on the calling thread at once and
            // runs it up to its first suspension before initView has found any views.
            CoroutineScope(Dispatchers.Unconfined).launch(block = InitDataCoroutine(this, null).asBlock())
            // The receiver is registered before initView and initData, so its handlers must allow
            // for null views, a null adapter and a null service; they do this through safe calls.
            registerActionReceiver()
            initView()
            initData()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalAccessError) {
            e.printStackTrace()
        } catch (e: IncompatibleClassChangeError) {
            e.printStackTrace()
        } catch (e: InflateException) {
            e.printStackTrace()
        }
    }

    /**
     * A failure in super.onResume is printed and the work below still runs.
     */
    override fun onResume() {
        try {
            super.onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Restores the popup animation if it was cleared
            val popup = colorPopup
            // An animation style of -1 means the popup has no animation; the popup's own animation
            // style is put back and update applies it while the popup is showing.
            if (popup != null && popup.isShowing && popup.animationStyle == -1) {
                popup.animationStyle = R.style.popwindowAnim
                popup.update()
            }
            try {
                // A pending promotion request is handled after the activity has resumed, and its
                // failures are printed so that the gift dot below is still updated.
                if (PromotionManager.hasPendingRequest()) {
                    PromotionManager.handlePendingRequest(this@MainActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            updateGiftDot()
        }
    }

    /**
     * windowFocused becomes true on any focus change, gained or lost, and this is half of the
     * condition syncWithService needs; if the service has already connected, the sync runs here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        this.windowFocused = true
        syncWithService()
    }

    override fun onDestroy() {
        try {
            // The banner layout is passed to AdsHelper first, and then the ad container is emptied
            // and its field cleared.
            val adView = adBannerLayout
            if (adView != null) {
                AdsHelper.u.a(application).F(adView)
            }
            val frame = adLayout
            if (frame != null) {
                frame.removeAllViews()
                adLayout = null
            }
            // Cleared early, so code that reaches the activity through currentActivity stops
            // finding it while the rest of the teardown runs.
            currentActivity = null
            colorPopup?.dismiss()

            // Notify the quick-settings widget that the activity is gone
            try {
                // A failed broadcast to the widget is printed so that the receivers and the
                // service binding below are still released.
                sendBroadcast(broadcastFactory.createIntent(this, SwitchWidgetVisual.DELETE))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Removes the playback receiver through the same helper that registered it during
            // initData.
            receiverHelper?.unregister(this, playbackReceiver)

            // Persist current theme index
            getSharedPreferences("setting_preference", Context.MODE_PRIVATE)
                .edit()
                .putInt("system_theme", SystemUtil.colorIndex)
                .apply()

            // Unbind from the service
            serviceToken?.let { ServiceBinder.unbind(it) }

            // Unregistering can throw if registerActionReceiver failed earlier; the exception is
            // caught so the releases below still run.
            try {
                unregisterReceiver(actionReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            PromotionManager.release(application)
            menuFragment = null
            MarqueeHelper.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The platform handling runs first, and then PermissionHelper acts on the grant results
        // for this request code.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When PermissionHelper accepts the result, the equalizer page's bass and virtualizer
        // levels are sent again, with 0 used for a level the page cannot supply.
        if (PermissionHelper.handleActivityResult(this, requestCode)) {
            if (pagerAdapter?.equalizerFragment() != null) {
                val bass = pagerAdapter?.equalizerFragment()?.bassLevel ?: 0
                val virtualizer = pagerAdapter?.equalizerFragment()?.virtualizerLevel ?: 0
                setEffectLevels(bass, virtualizer)
            }
        }
        PromotionManager.onActivityResult(this, requestCode, resultCode)
        // For request code 57 the marquee is refreshed with whether music is playing right now,
        // and the menu's small circle is redrawn.
        if (requestCode == 57) {
            updateMarquee(audioManager?.isMusicActive == true)
            menuFragment?.updateSmallCircle()
        }
    }

    /**
     * An open drawer is closed first; otherwise the press goes to PromotionManager, and only while
     * the activity is neither finishing nor destroyed. super.onBackPressed is never called here.
     */
    override fun onBackPressed() {
        val drawer = drawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawerLayout?.closeDrawer(GravityCompat.START)
            drawerOpened = false
        } else if (!isFinishing && !isDestroyed && application != null) {
            PromotionManager.onBackPressed(this)
        }
    }

    // -------------------------------------------------------------------------
    // Volume key handling
    // -------------------------------------------------------------------------

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The volume-up key on the volume-boost tab also tells that page the volume is at its
        // maximum; the key is still passed to super, so the system handles the volume change as
        // usual.
        if (currentTab == 1 && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            pagerAdapter?.volumeFragment()?.notifyMaxVolume()
        }
        return super.onKeyDown(keyCode, event)
    }

    // -------------------------------------------------------------------------
    // Click event dispatcher
    // -------------------------------------------------------------------------

    override fun onClick(v: View) {
        // Views that are not listed here are ignored; the track buttons have their own listeners
        // from setTrackButtonMode.
        when (v.id) {
            R.id.rl_play_root -> showColorPopupWindow()
            R.id.menuBtn -> {
                // While the equalizer page exists, the drawer opens only when the page reports its
                // popup as hidden, so the menu button does not open the drawer over that popup.
                val equalizerPage = pagerAdapter?.equalizerFragment()
                if (equalizerPage != null) {
                    if (equalizerPage.isPopupHidden) {
                        openDrawer()
                    }
                } else {
                    openDrawer()
                }
            }
            R.id.tv_open -> trackHelper?.openPlayer()
            R.id.trackLayout -> trackHelper?.openTrack()
        }
    }

    // -------------------------------------------------------------------------
    // Listener interface implementation
    // -------------------------------------------------------------------------

    /** Passes both effect levels to the service. */
    override fun setEffectLevels(bass: Int, virtualizer: Int) {
        // Also called when the colour popup closes and after a permission result, so the service
        // gets the page's levels again after those events.
        val svc = musicService
        if (svc != null) {
            try {
                svc.setEffectLevels(bass, virtualizer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Vibrates the device using a short pulse pattern. Respects the vibrate setting. */
    override fun vibrate() {
        if (vibrateEnabled) {
            val v = vibrator
            // With the pattern 0 ms wait then 30 ms on, and repeat index -1, this gives one 30 ms
            // pulse that is not repeated.
            v?.vibrate(longArrayOf(0L, 30L), -1)
        }
    }

    /**
     * The preset index goes to the service unchanged; with no service bound the choice is dropped.
     */
    override fun selectPreset(index: Int) {
        val svc = musicService
        if (svc != null) {
            try {
                svc.selectPreset(index)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike selectPreset, setBoostLevel and setVolumeLevel, any exception is caught here, not
     * just RemoteException.
     */
    override fun setBandLevel(band: Int, level: Int) {
        val svc = musicService
        if (svc != null) {
            try {
                svc.setBandLevel(band, level)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setBoostLevel(boost: Int) {
        val svc = musicService
        if (svc != null) {
            try {
                svc.setBoostLevel(boost)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The value is passed on as given; the name percent is the only sign of its range.
     */
    override fun setVolumeLevel(percent: Int) {
        val svc = musicService
        if (svc != null) {
            try {
                svc.setVolumeLevel(percent)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false only when a NullPointerException occurs while the list is stored or preloaded;
     * the badge and the dot are updated only while gifts are enabled.
     */
    override fun onGiftListLoaded(arrayList: ArrayList<GiftItem>): Boolean {
        return try {
            PromotionManager.setGiftList(arrayList)
            PromotionManager.preload(this)
            if (GiftSettings.isGiftEnabled(this)) {
                menuFragment?.updateGiftBadge()
                updateGiftDot()
            }
            true
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            false
        }
    }

    // -------------------------------------------------------------------------
    // "Turn on equalizer" hint animation
    // -------------------------------------------------------------------------

    override fun showTurnOnHint() {
        val toggle = switchButton
        if (toggle != null && !toggle.isChecked) {
            // The switch moves between -10 and +10 pixels on the x axis; CycleInterpolator(3)
            // makes three full swings in the 500 ms.
            val shake = TranslateAnimation(-10F, 10F, 0F, 0F).apply {
                duration = 500
                interpolator = CycleInterpolator(3F)
            }
            // Any animation that is still attached is cleared first, so repeated hints do not pile
            // up; nothing happens while the switch is already on.
            toggle.clearAnimation()
            toggle.animation = shake
            Toast.makeText(this, getString(R.string.media_turn_on_equalizer), Toast.LENGTH_SHORT).show()
        }
    }

    // -------------------------------------------------------------------------
    // Tab transition callbacks (TabLayout.OnTabSelectedListener)
    // -------------------------------------------------------------------------

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The selected tab's icon takes the theme accent colour, but only when both an icon and a
        // theme exist.
        val theme = SystemUtil.theme
        if (tab.icon != null && theme != null) {
            tab.icon?.setColorFilter(theme.accentColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Unselected tabs go back to the fixed tab_unselect_color, matching the colours updateTabIcons
     * gives.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        if (tab.icon != null) {
            val color = ContextCompat.getColor(this, R.color.tab_unselect_color)
            tab.icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    // -------------------------------------------------------------------------
    // Init helpers
    // -------------------------------------------------------------------------

    fun initData() {
        // These fields are set before the coroutines below start, so they are not null by the time
        // the coroutines use them.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        settingsPrefs = getSharedPreferences("setting_preference", Context.MODE_PRIVATE)
        receiverHelper = ReceiverHelper()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        CoroutineScope(Dispatchers.Main).launch {
            // The vibration setting is read and the playback receiver registered on an IO thread
            // first. Binding is attempted only if the activity is still alive after that.
            withContext(Dispatchers.IO, InitStateCoroutine(this@MainActivity, MusicState(), null).asBlock())
            if (!isFinishing && !isDestroyed) {
                serviceToken = ServiceBinder.bind(this@MainActivity, serviceConnection)
                // A null token means binding failed; the activity shows an error and finishes,
                // because the screen cannot work without the service.
                if (serviceToken == null) {
                    Toast.makeText(this@MainActivity, R.string.app_error, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
        // A second, separate coroutine; its order against the one above is not fixed, so the UI
        // set-up here may finish before or after the service connects.
        CoroutineScope(Dispatchers.Main).launch {
            if (isFinishing || isDestroyed) {
                return@launch
            }
            applyTheme()
            var isPlaying = false
            // Whether music is active is read on an IO thread and written back to the local
            // variable before the Main code continues.
            withContext(Dispatchers.IO) {
                isPlaying = audioManager?.isMusicActive == true
            }
            // Music that is already playing shows the track bar at once; otherwise the buttons
            // stay in mode 0, where each one opens the player.
            if (isPlaying) {
                updatePlayButton(true)
                openText?.visibility = View.GONE
                trackLayout?.visibility = View.VISIBLE
                updateTrackButtonMode()
            } else {
                setTrackButtonMode(0)
            }
            updateMarquee(isPlaying)
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // The menu fragment is put into menuLayout under the tag "MenuFragment"; a failing
            // commit is printed, and the fragment is still kept in menuFragment.
            val fragment = MainMenuFragment.newInstance()
            if (fragment != null) {
                try {
                    transaction.replace(R.id.menuLayout, fragment, "MenuFragment")
                    transaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            menuFragment = fragment
            // trackHelper exists only from here on, so the player-opening clicks do nothing before
            // this line runs.
            trackHelper = TrackController(this@MainActivity, 6)
        }
    }

    /** Registers [actionReceiver] for all app-wide equalizer broadcasts. */
    fun registerActionReceiver() {
        // Two of the actions are literal strings and the rest come from EffectActions;
        // actionReceiver compares against the same values.
        val filter = IntentFilter().apply {
            addAction("audio.sound.effect.bass.virtrualizer.equalizereq_switch_action")
            addAction(EffectActions.getInstance(this@MainActivity).exitAction())
            addAction(EffectActions.getInstance(this@MainActivity).effectsChangedAction())
            addAction(EffectActions.getInstance(this@MainActivity).bassBoostAction())
            addAction(EffectActions.getInstance(this@MainActivity).virtualizerAction())
            addAction("audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update_ui")
            addAction(EffectActions.getInstance(this@MainActivity).volumeBoostAction())
            addAction(EffectActions.getInstance(this@MainActivity).settingsChangedAction())
            addAction(EffectActions.getInstance(this@MainActivity).volumeChangedAction())
        }
        try {
            // If registering fails, the exception is printed and the activity gets none of these
            // broadcasts.
            ReceiverHelper.registerNotExported(this, actionReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateTabIcons() {
        val theme = SystemUtil.theme
        val tabBar = tabLayout ?: return
        for (i in 0 until tabBar.tabCount) {
            val tab = tabBar.getTabAt(i)
            if (tab != null) {
                // setId returns the same tab, which allows the chain to setIcon, and each call
                // replaces the icon with tabIcons[i].
                val content = tab.setId(0)
                if (content != null) {
                    val addedTab = content.setIcon(tabIcons[i])
                    if (addedTab != null) {
                        // The icon of currentTab takes the accent colour and all other icons take
                        // tab_unselect_color; the indicator below also takes the accent colour.
                        val iconColor = if (currentTab == i) {
                            theme.accentColor
                        } else {
                            ContextCompat.getColor(this, R.color.tab_unselect_color)
                        }
                        addedTab.icon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
                    }
                }
            }
        }
        tabBar.setSelectedTabIndicatorColor(theme.accentColor)
    }

    /** Applies the current theme colour to all tab icons and background drawables. */
    private fun applyTheme() {
        // The theme-dependent part runs only when a theme exists, but the size reset at the end
        // runs either way.
        val theme = SystemUtil.theme
        if (theme != null) {
            updateTabIcons()
            MarqueeSettings.Builder()
                .setSwitchOnDrawable(
                    DrawableHelper.getTintedDrawable(this, R.mipmap.home_button1_open, theme.accentColor)
                )
                .setSwitchOffDrawable(ContextCompat.getDrawable(this, R.mipmap.home_button_no))
                .setSwitchEnabled(false)
                .build()
            val stateList = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            val toggle = switchButton
            if (toggle != null) {
                // The colours follow stateList in order: unchecked uses arc_progress_off and
                // checked uses the accent colour.
                val colors = intArrayOf(
                    ContextCompat.getColor(this, R.color.arc_progress_off),
                    theme.accentColor
                )
                CompoundButtonCompat.setButtonTintList(toggle, ColorStateList(stateList, colors))
            }
            // Apply tinted backgrounds
            menuButton?.background = DrawableHelper.createBackground(theme.accentColor)
            playRoot?.background = DrawableHelper.createBackground(theme.accentColor)
            nextButton?.background = DrawableHelper.createBackground(theme.accentColor)
            playButton?.background = DrawableHelper.createBackground(theme.accentColor)
            prevButton?.background = DrawableHelper.createBackground(theme.accentColor)
            openText?.background = DrawableHelper.createBackground(theme.accentColor)
            trackLayout?.background = DrawableHelper.createBackground(theme.accentColor)
        }
        // Reset tab layout margins
        val tabBar = tabLayout
        if (tabBar != null) {
            for (i in 0 until tabBar.tabCount) {
                val tab = tabBar.getTabAt(i)
                if (tab != null) {
                    val layParam = tab.view.getChildAt(0).layoutParams as LinearLayout.LayoutParams
                    layParam.bottomMargin = 0
                    // Each tab icon view is made 50 dp square; on a screen with density 3 that is
                    // 150 × 150 pixels.
                    layParam.width = DisplayHelper.dpToPx(this, 50)
                    layParam.height = DisplayHelper.dpToPx(this, 50)
                    tab.view.getChildAt(0).layoutParams = layParam
                }
            }
        }
    }

    /** Finds view references, attaches listeners, and sets up the ViewPager + tabs. */
    fun initView() {
        playRoot = findViewById(R.id.rl_play_root)
        giftDot = findViewById(R.id.img_gift_dot)
        adLayout = findViewById(R.id.adLayout)
        openText = findViewById(R.id.tv_open)
        trackLayout = findViewById(R.id.trackLayout)
        prevButton = findViewById(R.id.prev_btn)
        playButton = findViewById(R.id.play_btn)
        nextButton = findViewById(R.id.next_btn)
        trackNameView = findViewById(R.id.track_name)
        trackArtistView = findViewById(R.id.track_artist)
        drawerLayout = findViewById(R.id.drawerLayout)
        menuButton = findViewById(R.id.menuBtn)
        switchButton = findViewById(R.id.switch_btn)
        marqueeView = findViewById(R.id.swe_view)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tabs)

        // The play area at the root opens the colour popup through onClick.
        playRoot?.setOnClickListener(this)

        // State-list drawable: checked = "on" image, unchecked = "off" image
        val stateDrawable = StateListDrawable()
        stateDrawable.addState(
            intArrayOf(android.R.attr.state_checked),
            ContextCompat.getDrawable(this, R.mipmap.home_button1_open)
        )
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_checked),
            ContextCompat.getDrawable(this, R.mipmap.home_button_no)
        )
        // The switch shows the open image when checked and the no image when unchecked, and it
        // starts checked until syncWithService sets the real state.
        switchButton?.buttonDrawable = stateDrawable
        switchButton?.isChecked = true
        switchButton?.setOnCheckedChangeListener { button, checked ->
            if (button != null && button.isPressed) {
                setEqualizerEnabled(checked)
                try {
                    musicService?.toggleEqualizer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        menuButton?.setOnClickListener(this)
        openText?.setOnClickListener(this)
        trackLayout?.setOnClickListener(this)

        drawerLayout?.addDrawerListener(this)
        tabLayout?.addOnTabSelectedListener(this)

        // Makes the tab indicator as wide as the tab content instead of the whole tab.
        tabLayout?.isTabIndicatorFullWidth = false

        val adapter = MainPagerAdapter(this)
        pagerAdapter = adapter
        viewPager?.adapter = adapter
        // The switch applies only to the equalizer page, so it is hidden on other pages; INVISIBLE
        // keeps its space so the layout does not shift.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentTab = position
                switchButton?.visibility = if (currentTab == 0) View.VISIBLE else View.INVISIBLE
                // The volume page resets its progress view on every page change, whichever page
                // was selected.
                pagerAdapter?.volumeFragment()?.resetProgressView()
            }
        })

        val tabBar = tabLayout
        if (tabBar != null) {
            val pager = viewPager
            if (pager != null) {
                // Attached after the adapter has been set, as TabLayoutMediator requires; tab
                // labels come from MainPagerAdapter.tabTitles by position.
                TabLayoutMediator(tabBar, pager) { tab, pos ->
                    tab.setText(MainPagerAdapter.tabTitles()[pos])
                }.attach()
            }
        }

        // Gives the marquee its three starting colours before any theme is applied.
        MarqueeSettings.Builder()
            .setFirstColor(DrawableHelper.fromColor(ContextCompat.getColor(this, R.color.marquee_init_color)))
            .setSecondColor(DrawableHelper.fromColor(ContextCompat.getColor(this, R.color.marquee_init_color2)))
            .setThirdColor(DrawableHelper.fromColor(ContextCompat.getColor(this, R.color.marquee_init_color3)))
            .build()
    }

    /** Syncs the switch, both pages and the track info with the connected service. */
    private fun syncWithService() {
        // Needs both conditions: the service has connected and a focus change has happened. The
        // second of the two events to arrive runs the sync, and clearing the flag limits it to
        // once per connection.
        if (serviceSyncPending && windowFocused) {
            serviceSyncPending = false
            // Stays false when the call fails or no service is bound, so the switch and the pages
            // then show the equalizer as off.
            var playing = false
            try {
                val svc = musicService
                if (svc != null) playing = svc.isEqualizerEnabled()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            switchButton?.isChecked = playing
            if (pagerAdapter?.equalizerFragment() != null) {
                pagerAdapter?.equalizerFragment()?.showEqualizer(playing)
            }
            if (pagerAdapter?.volumeFragment() != null) {
                pagerAdapter?.volumeFragment()?.refreshVisualizers(playing)
            }
            // Track info is filled in only while music is active, using the service's names or
            // their fallback.
            if (audioManager?.isMusicActive == true) {
                val trackName = getTrackName()
                val artist = getArtistName()
                val nameView = trackNameView
                val artistView = trackArtistView
                if (nameView != null && artistView != null) {
                    TrackInfoHelper.setTrackInfo(nameView, trackName, artistView, artist)
                }
            }
            // Permissions are checked only after the first sync with the service.
            PermissionHelper.checkPermissions(this)
        }
    }

    // -------------------------------------------------------------------------
    // Drawer / popup helpers
    // -------------------------------------------------------------------------

    /** Opens the left navigation drawer. */
    fun openDrawer() {
        drawerLayout?.openDrawer(GravityCompat.START)
        // Set here directly, since the drawer callback sets it only after the opening animation
        // has finished.
        drawerOpened = true
    }

    /** Shows the colour-picker [PopupWindow] and dims the background. */
    fun showColorPopupWindow() {
        // The view is inflated with drawerLayout as parent only for its layout params, and is not
        // attached to it.
        val popupView = LayoutInflater.from(applicationContext)
            .inflate(R.layout.color_window_layout, drawerLayout, false)

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.rv_color)
        // The colour swatches are laid out in a vertical grid of five columns.
        recyclerView.layoutManager = GridLayoutManager(
            this, 5, RecyclerView.VERTICAL, false
        )
        recyclerView.itemAnimator = DefaultItemAnimator()

        val adapter = ColorAdapter(this)
        adapter.setOnItemClickListener(object : ColorAdapter.OnItemClickListener {
            override fun onCustomColorClick(colorIndex: Int) {
                // No dialog opens while the activity is finishing or destroyed.
                if (isFinishing || isDestroyed) return
                val theme = SystemUtil.theme
                val initialColor = theme.accentColor
                val builder = PickerStyleBuilder().apply {
                    setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
                    setAccentColor(theme.accentColor)
                }.build()
                // The picker starts at the current accent colour, and ColorChangeListener receives
                // the chosen colour together with the slot index.
                val colorDialog = ColorPickerDialog(this@MainActivity, initialColor, builder)
                colorDialog.setOnColorChangedListener(ColorChangeListener(this@MainActivity, colorIndex))
                colorDialog.setAlphaSliderVisible(true)
                colorDialog.setHexInputVisible(true)
                colorDialog.show()
            }

            override fun onColorClick(colorIndex: Int) {
                // Choosing a preset colour runs ItemSelectCoroutine on an IO thread with the slot
                // index.
                CoroutineScope(Dispatchers.IO).launch(block = ItemSelectCoroutine(colorIndex, this@MainActivity, null).asBlock())
            }
        })
        recyclerView.adapter = adapter

        // The saved selection is read on an IO thread and then given to the adapter on the Main
        // thread through PresetApplyCoroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val selectedIndex = ColorPrefs.getSelectedIndex(applicationContext)
            withContext(Dispatchers.Main, PresetApplyCoroutine(adapter, selectedIndex, null).asBlock())
        }

        val density = resources.displayMetrics.density
        // The popup is 360 dp wide; for example, density 2.75 gives 990 pixels, and its height
        // wraps the content.
        val popupWidth = (density * 360).toInt()
        val popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        colorPopup = PopupWindow(popupView, popupWidth, popupHeight).apply {
            // A background drawable together with isFocusable lets a touch outside the popup or
            // the back key close it.
            setBackgroundDrawable(ColorDrawable())
            isFocusable = true
            animationStyle = R.style.popwindowAnim
            // On close the window's full brightness is restored, an open drawer is closed, the
            // page's effect levels are sent again and the menu circle is redrawn.
            setOnDismissListener {
                val lp = window.attributes
                lp.alpha = 1.0f
                window.attributes = lp
                val drawer = drawerLayout
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout?.closeDrawer(GravityCompat.START)
                    drawerOpened = false
                }
                val bass = pagerAdapter?.equalizerFragment()?.bassLevel ?: 0
                val virtualizer = pagerAdapter?.equalizerFragment()?.virtualizerLevel ?: 0
                setEffectLevels(bass, virtualizer)
                menuFragment?.updateSmallCircle()
            }
            showAtLocation(drawerLayout, Gravity.CENTER, 0, 0)
        }

        // Dim the activity window behind the popup
        val lp = window.attributes
        // Dims the whole activity window to half opacity while the popup is shown; the dismiss
        // listener sets it back to 1.0.
        lp.alpha = 0.5f
        window.attributes = lp
    }

    // -------------------------------------------------------------------------
    // Track-player button UI
    // -------------------------------------------------------------------------

    /** Sets the play button icon for the given play state and updates the marquee. */
    fun updatePlayButton(isPlaying: Boolean) {
        // The icon and the marquee's play state always change together.
        if (isPlaying) {
            playButton?.setImageResource(R.mipmap.ic_misic_play)
            setMarqueePlaying(true)
        } else {
            playButton?.setImageResource(R.mipmap.ic_music_stop)
            setMarqueePlaying(false)
        }
    }

    // -------------------------------------------------------------------------
    // Track-player helpers
    // -------------------------------------------------------------------------

    /** Re-applies the current theme to the pages, the menu and the service. */
    private fun refreshTheme() {
        // The pages and the menu are re-tinted before the service is told, so the service is
        // notified after the UI has been updated.
        pagerAdapter?.equalizerFragment()?.updateEnableUi()
        pagerAdapter?.volumeFragment()?.applyTheme()
        applyTheme()
        menuFragment?.applySwitchTint()
        menuFragment?.applyThemeBackgrounds()
        notifyThemeChanged()
    }

    /** Fetches the artist name from the service, or returns "unknow" on failure. */
    fun getArtistName(): String {
        // Returns the fallback when no service is bound, when the service returns null or when it
        // throws RemoteException; other exceptions propagate.
        val svc = musicService
        return if (svc != null) {
            try {
                svc.getArtistName() ?: "unknow"
            } catch (e: RemoteException) {
                e.printStackTrace()
                "unknow"
            }
        } else {
            "unknow"
        }
    }

    /** Fetches the track title from the service, or returns "unknow" on failure. */
    fun getTrackName(): String {
        // Follows the same fallback rules as getArtistName.
        val svc = musicService
        return if (svc != null) {
            try {
                svc.getTrackName() ?: "unknow"
            } catch (e: RemoteException) {
                e.printStackTrace()
                "unknow"
            }
        } else {
            "unknow"
        }
    }

    // -------------------------------------------------------------------------
    // Inline helpers
    // -------------------------------------------------------------------------

    /** Tells the service that the theme has changed. */
    fun notifyThemeChanged() {
        // With no service bound the safe call skips the notification.
        try {
            musicService?.onThemeChanged()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /** Refreshes the equalizer page. */
    fun refreshEqualizer() {
        // Asks the equalizer page to save its preset; while that page does not exist, nothing
        // happens.
        if (pagerAdapter?.equalizerFragment() != null) {
            pagerAdapter?.equalizerFragment()?.savePreset()
        }
    }

    /** Chooses the track button mode from the known play state. */
    private fun updateTrackButtonMode() {
        // Example: before any play-state broadcast (playStateKnown is true) with nothing playing,
        // mode 0 makes every button open the player; after a broadcast, mode 1 is always chosen.
        if (playStateKnown) {
            val manager = audioManager
            if (manager != null && manager.isMusicActive) {
                setTrackButtonMode(1)
            } else {
                setTrackButtonMode(0)
            }
        } else {
            setTrackButtonMode(1)
        }
    }

    /** Updates the switch and the equalizer page with the given enabled state. */
    fun setEqualizerEnabled(checked: Boolean) {
        // Setting isChecked in code does not reach the service, because the switch listener only
        // acts on user presses.
        switchButton?.isChecked = checked
        if (pagerAdapter?.equalizerFragment() != null) {
            pagerAdapter?.equalizerFragment()?.updateEqualizerEnable(checked)
        }
    }

    /** Schedules the track button alpha update. */
    fun scheduleButtonAlphaUpdate() {
        // Each call posts another delayed run without removing the earlier ones, and every run
        // reads the held flags at the time it runs.
        synchronized(this) {
            handler.postDelayed(alphaUpdater, 2500L)
        }
    }

    /** Updates the marquee view for the given play state. */
    fun updateMarquee(visible: Boolean) = MarqueeHelper.update(this, marqueeView, visible)

    /** Sets the play state of the marquee view. */
    fun setMarqueePlaying(playing: Boolean) = MarqueeHelper.setPlaying(this, marqueeView, playing)

    /**
     * Assigns the track button listeners: in mode 1 each button sends its media command,
     * otherwise every button opens the player.
     */
    private fun setTrackButtonMode(state: Int) {
        // Any value other than 1 selects defaultClickListener for all three buttons.
        playButton?.setOnClickListener(if (state == 1) playClickListener else defaultClickListener)
        prevButton?.setOnClickListener(if (state == 1) prevClickListener else defaultClickListener)
        nextButton?.setOnClickListener(if (state == 1) nextClickListener else defaultClickListener)
    }

    private fun updateGiftDot() {
        // While gifts are disabled the dot keeps whatever visibility it had; otherwise it shows
        // only when it is neither turned off nor dismissed.
        if (!GiftSettings.isGiftEnabled(this)) return
        val shouldShow = !PromotionManager.isGiftDotDisabled() && !PromotionManager.isGiftDotDismissed(this)
        giftDot?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Takes effect from the next vibrate call; vibrations already started are not stopped.
     */
    fun setVibrateEnabled(enabled: Boolean) {
        this.vibrateEnabled = enabled
    }

    /**
     * Reports the tracked flag, which also covers drawer opens and closes made in code before
     * their callbacks fire.
     */
    fun isDrawerOpened(): Boolean {
        return drawerOpened
    }
}
