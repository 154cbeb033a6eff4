// Stand-in for the ads SDK's AdsHelper (its obfuscated names u, a, F kept). No ads are shown.
package com.fenvaro.promotion.ads.helper

import android.app.Application
import android.view.ViewGroup

/** `AdsHelper.u.a(application).F(adView)` removes the ad views from the layout. */
class AdsHelper private constructor() {
    fun F(adView: ViewGroup) {
        adView.removeAllViews()
    }

    class Factory {
        fun a(application: Application): AdsHelper = helper
    }

    companion object {
        private val helper = AdsHelper()

        @JvmField
        val u = Factory()
    }
}
