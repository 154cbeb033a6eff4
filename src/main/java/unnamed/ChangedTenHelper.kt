/*
 * Stores the ten-band flag, then broadcasts the settings-changed action so listeners can rebuild
 * for the new band count.
 */
package unnamed

import android.content.Context

object ChangedTenHelper {
    /** Keeps the ten-band setting and tells the pages, which rebuild their bars. */
    fun setChangedTen(context: Context, enabled: Boolean) {
        LibEqualizerUtil.setChangedTen(context, enabled)
        // The broadcast comes after the write, so a receiver that reads BandCount already sees the
        // new value.
        context.sendBroadcast(broadcastFactory.createIntent(context, EffectActions.getInstance(context).settingsChangedAction()))
    }
}
