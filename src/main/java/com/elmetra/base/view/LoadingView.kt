package com.elmetra.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/**
 * The spinner a list shows while it loads: visible from startLoading until stopLoading.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    fun startLoading() {
        visibility = View.VISIBLE
    }

    fun stopLoading() {
        visibility = View.GONE
    }
}
