package com.elmetra.tvsport.trainning.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import app.auth.ApiTransformer
import app.auth.CompletableSchedulersTransformer
import app.auth.SingleSchedulersTransformer
import app.common.ext.getServerErrorMessage
import app.context.UserSession
import app.http.TrainingService
import app.util.autoDisposableDefault
import app.util.subscribeNet
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDescData
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_training_class_detail.*
import java.util.Date

/**
 * A course's detail, opened from the training grids: read from Room, else from the server (and then kept in
 * Room); the opened course becomes the newest of the recent courses. Links to its description and to each
 * step's detail.
 */
class TrainingClassDetailActivity : BaseActivity() {
    companion object {
        private const val EXTRA_CLASS = "class"

        fun start(context: Context, item: TrainingClassListData) {
            val intent = Intent(context, TrainingClassDetailActivity::class.java).putExtra(EXTRA_CLASS, item)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val item by lazy { intent.getParcelableExtra<TrainingClassListData>(EXTRA_CLASS)!! }
    private val db by lazy { ElmetraTvDatabase.getDatabase() }
    private var detail: TrainingClassDetailData? = null

    override fun layoutId(): Int = R.layout.activity_training_class_detail

    override fun initViews() {
        classNameTv.text = item.name
        db.classListDao().insertOrReplace(item.copy(updateTime = Date()))
            .compose(CompletableSchedulersTransformer()).autoDisposableDefault(this).subscribe({}, {})
        db.classDao().queryByClassId(item.id).compose(SingleSchedulersTransformer()).autoDisposableDefault(this)
            .subscribe({ show(it) }, { fromServer() })
    }

    override fun initListeners() {
        classDescBtn.setOnClickListener {
            val d = detail ?: return@setOnClickListener
            TrainingClassDescDetailActivity.start(this, d.name, d.desc, TrainingClassDescData(
                d.training_recommendations ?: "", d.consideratirons ?: "", d.commended_user ?: "", d.not_commended_user ?: ""))
        }
    }

    private fun fromServer() {
        TrainingService.api.getClassDetail(UserSession.userId, item.id).compose(ApiTransformer())
            .autoDisposableDefault(this).subscribeNet({ getServerErrorMessage() }) {
                show(it)
                db.classDao().insertOrReplace(it).compose(CompletableSchedulersTransformer())
                    .autoDisposableDefault(this).subscribe({}, {})
            }
    }

    private fun show(d: TrainingClassDetailData) {
        detail = d
        classNameTv.text = d.name
        classDescTv.text = d.desc
        classInfoTv.text = getString(R.string.training_class_detail_info, d.sports_time, d.level, d.calorie)
        classStepsLayout.removeAllViews()
        d.steps_list?.flatMap { it.steps ?: listOf() }?.forEach { step ->
            val tv = layoutInflater.inflate(R.layout.item_training_step, classStepsLayout, false) as TextView
            tv.text = step.name
            tv.setOnClickListener { TrainingClassStepDetailActivity.start(this, step.step_id, d.default_show_sex) }
            classStepsLayout.addView(tv)
        }
    }
}
