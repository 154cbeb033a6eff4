package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The two pages of the main screen: 0 equalizer, 1 volume boost. A page is handed out only once
 * it is added, so callers can tell a page that doesn't exist yet.
 */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val equalizer = EqualizerFragment()
    private val volume = VolumeFragment()

    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment = if (position == 0) equalizer else volume

    fun equalizerFragment() = equalizer.takeIf { it.isAdded }

    fun volumeFragment() = volume.takeIf { it.isAdded }

    companion object {
        fun tabTitles() = intArrayOf(R.string.tab_equalizer, R.string.tab_volume_boost)
    }
}
