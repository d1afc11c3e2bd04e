/*
 * A dialog that shows a progress bar, a percentage label and a description line in a square window
 * whose side comes from a dimension resource. newInstance builds and shows it in one call. Callers
 * then push updates through updateProgress and updateDesc. The optional dismissBlock callback runs
 * when the dialog is dismissed.
 */
package com.elmetra.tvsport.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.ext.getDimensionPixels
import com.elmetra.tvsport.R
import kotlinx.android.synthetic.main.progress_dialog_main.*

class ProgressDialogFragment : DialogFragment() {

    companion object {
        /**
         * Shows the dialog before returning, so the view is not created yet; early updates fall
         * through the null-safe calls and are not shown.
         */
        fun newInstance(fragmentManager: FragmentManager, tag: String): ProgressDialogFragment {
            val frag = ProgressDialogFragment()
            frag.show(fragmentManager, tag)
            return frag
        }
    }

    var dismissBlock: (() -> Unit)? = null

    // For example, 42 sets the bar to 42 and the label to "42%".
    fun updateProgress(progress: Int) {
        progressView?.setProgress(progress)
        loadingTv?.text = "$progress%"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.progress_dialog_main, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Null-checked, so a dialog without a callback dismisses normally.
        dismissBlock?.invoke()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val lp = dialog?.window?.attributes
        // The same size is used for width and height, so the window is square; this runs in
        // onStart because the dialog window exists by then.
        val lpDP = getDimensionPixels(R.dimen.fhd_340)
        lp?.width = lpDP
        lp?.height = lpDP
        dialog?.window?.setAttributes(lp)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.descTv).text = "正在下载课程资源"

    }

    fun updateDesc(desc: String) {
        // The safe calls make this do nothing before the view is created or after it is destroyed.
        view?.findViewById<TextView?>(R.id.descTv)?.text = desc
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
