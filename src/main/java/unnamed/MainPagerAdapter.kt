package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The two pages of the main screen: 0 equalizer, 1 volume boost. A page is handed out only once
 * it is added, so callers can tell a page that doesn't exist yet. The pages are looked up under
 * the tags ViewPager2 gives them ("f" + position), which also finds the pages it restores after
 * the activity is recreated.
 */
class MainPagerAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment = if (position == 0) EqualizerFragment() else VolumeFragment()

    fun equalizerFragment() = page(0) as EqualizerFragment?

    fun volumeFragment() = page(1) as VolumeFragment?

    private fun page(position: Int) =
        activity.supportFragmentManager.findFragmentByTag("f$position")?.takeIf { it.isAdded }

    companion object {
        fun tabTitles() = intArrayOf(R.string.tab_equalizer, R.string.tab_volume_boost)
    }
}
