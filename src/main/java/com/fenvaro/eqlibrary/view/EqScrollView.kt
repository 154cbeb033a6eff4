package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** Horizontal scroller holding the equalizer band bars. */
class EqScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs)
