// Stand-in for the marquee (edge-light) library's one-pixel keep-alive activity.
package com.fenvaro.marquee

import android.app.Activity

/** Empty activity. */
class MarqueeOnePixelActivity : Activity()
