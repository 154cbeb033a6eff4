/*
 * count() reads the ten-band flag through AppConfig's context on every call, so a changed setting
 * shows at the next call.
 */
package unnamed

import android.os.Build

/**
 * Number of equalizer bands: 10 in ten-band mode on Android 10 and up, else 5.
 */
class BandCount {
    fun count(): Int {
        val tenBand = LibEqualizerUtil.isChangedTen(AppConfig.getInstance().getContext())
        return if (tenBand && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 10 else 5
    }

    companion object {
        val shared = BandCount()
    }
}
