/*
 * Drives the equalizer page through its views as a user would and checks the results on screen and
 * at the equalizer, bass boost and virtualizer objects of AppHost.service. start binds the
 * controller, activity, page and preset label; tests that restart the app reread them or take the
 * new page into locals. A bar reads 1500 at its top and 0 at half height, so drags to those points
 * give known levels. presetRow and saveAs wrap the popup list and the save dialog that several
 * tests share.
 */
package net.fenvaro.eq.bassbooster

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R
import net.fenvaro.eq.bassbooster.view.ArcProgressView
import net.fenvaro.eq.bassbooster.view.EqulizerSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.DefaultPresetProvider
import unnamed.EqualizerFragment
import unnamed.RenameDialog
import unnamed.Subscription
import unnamed.SystemUtil

/** The equalizer page as a user drives it, checked at the equalizer service's audio effects. */
@RunWith(RobolectricTestRunner::class)
class EqualizerPageTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var page: View
    private lateinit var presetName: TextView

    @Before
    fun start() {
        controller = AppHost.start()
        activity = controller.get()
        page = AppHost.page<EqualizerFragment>(activity).requireView()
        presetName = page.findViewById(R.id.eqList)
    }

    /**
     * The index is the bar's place in the row, not necessarily its band: on the unlocked page bar
     * 0 carries tag 4.
     */
    private fun bar(band: Int) = page.findViewById<ViewGroup>(R.id.testLinLayout).getChildAt(band) as EqulizerSeekBar

    /** Opens the preset popup and lays out its list so its rows can be tapped. */
    private fun presetRow(position: Int): View {
        presetName.performClick()
        val list = AppHost.page<EqualizerFragment>(activity).popup!!.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Robolectric does no layout by itself, so the list is measured 400 wide with room for
        // every row; otherwise findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 400, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Makes a custom curve and saves it under the name through the save button's dialog. */
    private fun saveAs(name: String): android.app.Dialog {
        // Moving bar 2 to the top makes a custom curve with 1500 at band 2, which the save then
        // stores.
        AppHost.drag(bar(2), 1f, 0f)
        page.findViewById<View>(R.id.saveBtn).performClick()
        // The save button's dialog is the latest one shown; it is returned so callers can check
        // whether it stayed open.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_edit_name).setText(name)
        dialog.findViewById<View>(R.id.btn_edit_positive).performClick()
        AppHost.settle()
        return dialog
    }

    @Test
    fun switchTurnsTheEffectsOffAndTheGreyedPageAsksToTurnOn() {
        val switch = activity.findViewById<SwitchCompat>(R.id.switch_btn)
        // Marked pressed before the click, as it would be during a real touch.
        switch.isPressed = true
        switch.performClick()
        AppHost.settle()
        assertFalse(AppHost.service.equalizer!!.enabled)
        assertFalse(AppHost.service.bassBoost!!.enabled)
        val overlay = page.findViewById<View>(R.id.vi_disable)
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.performClick()
        assertEquals(activity.getString(R.string.media_turn_on_equalizer), ShadowToast.getTextOfLatestToast())
        // Clicking the greyed overlay shows the turn-on toast and sets an animation on the switch.
        assertNotNull(switch.animation)

        // A new service (a new process) starts switched off too.
        controller.pause().stop().destroy()
        // The old service is destroyed too, so the next start builds a fresh one that must take
        // the off state from storage.
        AppHost.service.onDestroy()
        assertFalse(AppHost.start().get().findViewById<SwitchCompat>(R.id.switch_btn).isChecked)
        assertFalse(AppHost.service.equalizer!!.enabled)
    }

    @Test
    fun afterARotationThePageShowsItsBarsAndTheSwitchStillGreysIt() {
        // recreate replaces the activity and its fragments, so activity and page are read again
        // before any check.
        controller.recreate()
        AppHost.settle()
        activity = controller.get()
        page = AppHost.page<EqualizerFragment>(activity).requireView()
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(5, page.findViewById<ViewGroup>(R.id.testLinLayout).childCount)
        val switch = activity.findViewById<SwitchCompat>(R.id.switch_btn)
        switch.isPressed = true
        switch.performClick()
        AppHost.settle()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.vi_disable).visibility)
    }

    @Test
    fun bandBarSendsItsLevelAndTheLabelFollowsTheMatchingPreset() {
        AppHost.drag(bar(0), 1f, 0f)
        // y = 0 is the top of the bar, which gives the highest level, 1500.
        assertEquals(1500, AppHost.service.equalizer!!.getBandLevel(0).toInt())
        assertEquals("Custom", presetName.text)
        // Normal is 300, 0, 0, 0, 300: with the first and last band at 0 the bars are Flat.
        AppHost.drag(bar(0), 1f, bar(0).height / 2f)
        AppHost.drag(bar(4), 1f, bar(4).height / 2f)
        assertEquals(0, AppHost.service.equalizer!!.getBandLevel(4).toInt())
        assertEquals("Flat", presetName.text)
        // Flat sits at index 3 of the preset list.
        assertEquals(3, SystemUtil.presetIndex)
    }

    @Test
    fun arcsShowTheirPercentAndSendTheirLevels() {
        val bass = page.findViewById<ArcProgressView>(R.id.apv_volume)
        // Touching the middle of an arc's top edge sets it to half: 50% on the label and 500 as
        // the strength.
        AppHost.drag(bass, bass.width / 2f, 0f)
        assertEquals("50%", page.findViewById<TextView>(R.id.bassText).text)
        assertEquals(500, AppHost.service.bassBoost!!.roundedStrength.toInt())
        val virtualizer = page.findViewById<ArcProgressView>(R.id.virtualizer)
        AppHost.drag(virtualizer, virtualizer.width / 2f, 0f)
        assertEquals("50%", page.findViewById<TextView>(R.id.virtualizerText).text)
        assertEquals(500, AppHost.service.virtualizer!!.roundedStrength.toInt())
    }

    @Test
    fun choosingAPresetSetsTheBarsAndKeepsItAcrossARestart() {
        // Row 4 of the popup list is preset index 4, the one held as folk below.
        presetRow(4).performClick()
        AppHost.settle()
        val folk = SystemUtil.equalizerLists!![4]
        assertEquals(folk.name, presetName.text)
        assertEquals(folk.levels[0], AppHost.service.equalizer!!.getBandLevel(0).toInt())
        controller.pause().stop().destroy()
        // AppHost.start replaces AppHost.service, so the band level below comes from the new
        // service, restored from what was stored.
        val restarted = AppHost.start().get()
        val page2 = AppHost.page<EqualizerFragment>(restarted).requireView()
        assertEquals(folk.name, page2.findViewById<TextView>(R.id.eqList).text)
        assertEquals(folk.levels[0], AppHost.service.equalizer!!.getBandLevel(0).toInt())
    }

    @Test
    fun customCurveIsKeptAcrossARestart() {
        // Only one bar is moved, to the top, so band 1 holds 1500 and no preset matches.
        AppHost.drag(bar(1), 1f, 0f)
        controller.pause().stop().destroy()
        val page2 = AppHost.page<EqualizerFragment>(AppHost.start().get()).requireView()
        assertEquals("Custom", page2.findViewById<TextView>(R.id.eqList).text)
        assertEquals(1500, AppHost.service.equalizer!!.getBandLevel(1).toInt())
    }

    @Test
    fun unlockedPageListsTheBandsInReverseAndProtectsTheFirstSixteenPresets() {
        // The unlocked flag is shared, so it is set before the restart that builds the page and
        // cleared in finally for the other tests.
        Subscription.shared.setUnlockedForTest(true)
        try {
            controller.pause().stop().destroy()
            // start() rebinds controller, activity, page and preset label to the new activity.
            start()
            assertEquals(4, bar(0).tag)
            // Rows 0 to 15 refuse editing with a toast; row 16 opens the rename dialog.
            presetRow(15).findViewById<View>(R.id.iv_preset_edit).performClick()
            assertEquals(activity.getString(R.string.equalizer2_preset_no_edited_no_deleted), ShadowToast.getTextOfLatestToast())
            presetRow(16).findViewById<View>(R.id.iv_preset_edit).performClick()
            assertTrue(ShadowDialog.getLatestDialog() is RenameDialog)
        } finally {
            Subscription.shared.setUnlockedForTest(false)
        }
    }

    @Test
    fun customCurveIsSavedAsANewPresetButNotWithoutAName() {
        // A name of one space is refused: the dialog stays open and is dismissed here by hand
        // before the second save.
        val refused = saveAs(" ")
        assertTrue(refused.isShowing)
        refused.dismiss()
        val dialog = saveAs("Mine")
        assertFalse(dialog.isShowing)
        // A fresh provider reads the stored presets, so the new one must have been written; it
        // lands last with 1500 at band 2 from saveAs.
        val saved = DefaultPresetProvider(activity).presets.last()
        assertEquals("Mine", saved.name)
        assertEquals(1500, saved.levels[2])
        assertEquals("Mine", presetName.text)
    }

    @Test
    fun userPresetsAreRenamedAndDeletedButBuiltInsAreProtected() {
        presetRow(0).findViewById<View>(R.id.iv_preset_edit).performClick()
        assertEquals(activity.getString(R.string.equalizer2_preset_no_edited_no_deleted), ShadowToast.getTextOfLatestToast())
        // Closes the popup so the next presetRow opens it afresh.
        AppHost.page<EqualizerFragment>(activity).popup!!.dismiss()

        saveAs("Mine")
        // The saved preset is last in the list; its id finds it again after the rename changes the
        // name.
        val id = SystemUtil.equalizerLists!!.last().id
        val last = SystemUtil.equalizerLists!!.size - 1
        presetRow(last).findViewById<View>(R.id.iv_preset_edit).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_edit_name).setText("Yours")
        dialog.findViewById<View>(R.id.btn_edit_positive).performClick()
        AppHost.settle()
        assertEquals("Yours", DefaultPresetProvider(activity).presets.first { it.id == id }.name)

        presetRow(last).findViewById<View>(R.id.iv_preset_edit).performClick()
        dialog = ShadowDialog.getLatestDialog()
        // The same edit dialog offers delete; afterwards the stored list has no preset with that
        // id.
        dialog.findViewById<View>(R.id.btn_edit_delete).performClick()
        AppHost.settle()
        assertTrue(DefaultPresetProvider(activity).presets.none { it.id == id })
        // The in-memory list has shrunk by one: its size equals the old last index.
        assertEquals(last, SystemUtil.equalizerLists!!.size)
    }

    @Test
    fun tenBandModeRebuildsTheBarsFromTheTenBandTable() {
        // The ten-band button lives in the main menu fragment, not on the equalizer page.
        AppHost.page<unnamed.MainMenuFragment>(activity).requireView().findViewById<View>(R.id.changedTenBtn).performClick()
        AppHost.settle()
        assertEquals(10, page.findViewById<ViewGroup>(R.id.testLinLayout).childCount)
        assertEquals(10, SystemUtil.equalizerLists!![0].levels.size)
        // Bars 8 and 9 share the device's last band, which gets their mean.
        AppHost.drag(bar(8), 1f, 0f)
        AppHost.drag(bar(9), 1f, bar(9).height.toFloat())
        assertEquals(0, AppHost.service.equalizer!!.getBandLevel(4).toInt())
        AppHost.drag(bar(9), 1f, bar(9).height / 2f)
        assertEquals(750, AppHost.service.equalizer!!.getBandLevel(4).toInt())
    }
}
