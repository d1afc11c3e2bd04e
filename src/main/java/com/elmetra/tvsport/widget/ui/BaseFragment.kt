/*
 * Subclasses only supply layoutId(). onCreateView inflates it without attaching it to the
 * container and keeps the result in rootView. onViewCreated then calls initViews before
 * initListeners, so listeners can use the views that initViews set up. The loading dialog is built
 * on first show and dismissed in onDestroyView.
 */
package com.elmetra.tvsport.widget.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.common.ext.showToast
import app.connection.LoadingDialog

/**
 * Base of the app's fragments: inflates `layoutId()`, keeps the root view (`rootView`, also read
 * as `getLayoutView()`), then runs initViews and initListeners.
 */
abstract class BaseFragment : Fragment() {
    var rootView: View? = null
    private var loadingDialog: LoadingDialog? = null

    abstract fun layoutId(): Int

    open fun initViews() {}

    open fun initListeners() {}

    fun getLayoutView(): View? = rootView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(layoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
    }

    override fun onDestroyView() {
        // Dismissing the dialog here keeps it from outliving the fragment's views.
        hideLoading()
        super.onDestroyView()
    }

    fun showLoading() {
        // A fragment that is not attached has no context, so the call returns without showing
        // anything.
        val context = context ?: return
        if (loadingDialog == null) loadingDialog = LoadingDialog(context)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showToast(message: String?) {
        message.showToast()
    }
}
