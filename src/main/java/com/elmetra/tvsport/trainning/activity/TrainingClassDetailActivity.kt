package com.elmetra.tvsport.trainning.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity

/**
 * A course's detail screen, opened from the training grids with the chosen course.
 */
class TrainingClassDetailActivity : BaseActivity() {
    companion object {
        private const val EXTRA_CLASS = "class"

        fun start(context: Context, item: TrainingClassListData) {
            context.startActivity(Intent(context, TrainingClassDetailActivity::class.java).putExtra(EXTRA_CLASS, item))
        }
    }

    override fun layoutId(): Int = R.layout.activity_training_class_detail

    override fun initViews() {
        val item = intent.getParcelableExtra<TrainingClassListData>(EXTRA_CLASS)!!
        findViewById<TextView>(R.id.detailNameTv).text = item.name
    }
}
