// Stand-in for the promotion library's gift screen.
package net.fenvaro.android.xmlparser.gift

import android.app.Activity

/** Plain activity: there are no gifts to show. */
class GiftWithGameActivity : Activity()
