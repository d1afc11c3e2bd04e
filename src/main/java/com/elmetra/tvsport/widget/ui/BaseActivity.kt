package com.elmetra.tvsport.widget.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.ext.showToast
import app.connection.LoadingDialog
import com.elmetra.tvsport.ElmetraApplication

/**
 * Base of the app's screens: sets the layout that the subclass names (as `layoutId()` or as the
 * `layoutId` property), runs initVariable, initViews and initListeners in that order, and keeps
 * the activity in the application's stack so that the home key can finish them all.
 */
abstract class BaseActivity : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    open val layoutId: Int
        get() = layoutId()

    open fun layoutId(): Int = 0

    open fun initVariable() {}

    open fun initViews() {}

    open fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ElmetraApplication.INSTANCE.addActivity(this)
        setContentView(layoutId)
        initVariable()
        initViews()
        initListeners()
    }

    override fun onDestroy() {
        hideLoadingDialog()
        ElmetraApplication.INSTANCE.removeActivity(this)
        super.onDestroy()
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog?.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    fun showToast(message: String?) {
        message.showToast()
    }
}
