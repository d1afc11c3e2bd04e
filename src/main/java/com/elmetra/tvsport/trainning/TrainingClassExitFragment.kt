/*
 * A confirmation dialog that asks whether to leave unfinished training and reports the answer
 * through block once per showing. Yes reports true, No reports false, and a dismissal by back or
 * outside touch also reports false. The button handlers set answered before dismissing, so
 * onDismiss does not report a second time. Callers get the instance from showDialog and assign
 * block themselves. Because show only commits a transaction, assigning block right after the call
 * still comes before any click.
 */
package com.elmetra.tvsport.trainning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.ext.getDimensionPixels
import com.elmetra.tvsport.R
import android.content.DialogInterface
import kotlinx.android.synthetic.main.training_class_exit_dialog_main.*

class TrainingClassExitFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog);
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal; a button already answered, so only back or outside dismissal
        // gives false here.
        if (!answered) block?.invoke(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.training_class_exit_dialog_main, container, false)
    }

    // The window exists only once the dialog is built, so the fixed size from the dimension
    // resources is applied here rather than in onCreate.
    override fun onStart() {
        super.onStart()
        val attributes = dialog?.window?.attributes
        attributes?.width = getDimensionPixels(R.dimen.fhd_880)
        attributes?.height = getDimensionPixels(R.dimen.fhd_540)
        dialog?.window?.attributes = attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nameTv.text = "你确定要退出吗"
        descTv.text = "训练还未完成，你确定要退出吗？"
        // Reset so that a recreated view starts with no answer recorded.
        answered = false
        yesBtn.setOnClickListener {
            answered = true
            block?.invoke(true)
            // Allows the dismissal even if the host's state has already been saved.
            dismissAllowingStateLoss()
        }
        noBtn.setOnClickListener {
            answered = true
            block?.invoke(false)
            dismissAllowingStateLoss()
        }
        // With focus starting on No, pressing select right away on a remote cancels rather than
        // exits.
        noBtn.requestFocus()
    }

    var block: ((Boolean) -> Unit)? = null

    private var answered = false

    companion object {
        fun showDialog(fragmentManager: FragmentManager, tag: String): TrainingClassExitFragment {
            return TrainingClassExitFragment().apply {
                show(fragmentManager, tag)
            }
        }
    }
}
