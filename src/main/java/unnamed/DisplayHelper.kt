/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 2.625 is 26.25, plus 0.5,
 * which gives 26 px.
 */
package unnamed

import android.content.Context

object DisplayHelper {
    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
