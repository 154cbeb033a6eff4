package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Row that holds the equalizer band bars inside EqScrollView. */
class EqLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
