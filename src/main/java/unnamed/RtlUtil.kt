/*
 * Tells whether the default locale lays text out right to left.
 */
package unnamed

import android.text.TextUtils
import android.view.View
import java.util.Locale

object RtlUtil {
    fun isRtl() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
