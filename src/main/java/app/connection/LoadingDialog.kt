/*
 * Shows a transparent, themed loading dialog whose ring progress view animates only while it is
 * shown. show starts the animation after the base show, and dismiss cancels it before the base
 * dismiss.
 */
package app.connection

import android.content.Context
import com.elmetra.base.view.ColorfulRingProgressView
import com.elmetra.tvsport.R

class LoadingDialog(context: Context) : BaseDialog(context, R.style.Transparent_Dialog) {

    override fun getLayoutId(): Int = R.layout.dialog_loading

    override fun initViews() {

    }

    override fun initWindow() {
        setBackgroundDrawableRes(R.color.common_transparent)
    }

    override fun show() {
        super.show()
        // findViewById can return null; the ?. call then skips the animation.
        findViewById<ColorfulRingProgressView>(R.id.loadingProgressBar)?.startAnimation()
    }

    override fun dismiss() {
        findViewById<ColorfulRingProgressView>(R.id.loadingProgressBar)?.cancelAnimation()
        super.dismiss()
    }
}
