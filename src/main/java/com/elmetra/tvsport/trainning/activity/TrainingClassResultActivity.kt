/*
 * start packs five strings into extras, and initViews reads them back under the same keys. The
 * count, time and calories arrive already formatted and are only placed into the format resources.
 * The image string goes to display.
 */
package com.elmetra.tvsport.trainning.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.common.display
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_training_class_result.*

/**
 * A finished course's result: its name and picture, the number of steps done, the time trained and the
 * calories; done closes it.
 */
class TrainingClassResultActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_training_class_result

    override fun initViews() {
        resultNameTv.text = intent.getStringExtra("name")
        resultImage.display(intent.getStringExtra("img"))
        resultCountTv.text = getString(R.string.training_result_count, intent.getStringExtra("count"))
        resultTimeTv.text = getString(R.string.training_result_time, intent.getStringExtra("time"))
        resultCalorieTv.text = getString(R.string.training_result_calorie, intent.getStringExtra("cal"))
        // The done button gets focus, so the remote's centre key closes the screen at once.
        resultDoneBtn.requestFocus()
    }

    override fun initListeners() {
        resultDoneBtn.setOnClickListener { finish() }
    }

    companion object {
        fun start(context: Context, name: String, img: String, count: String, time: String, cal: String) {
            val intent = Intent(context, TrainingClassResultActivity::class.java)
                .putExtra("name", name).putExtra("img", img).putExtra("count", count)
                .putExtra("time", time).putExtra("cal", cal)
            // A context that is not an Activity needs NEW_TASK to start this screen.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
