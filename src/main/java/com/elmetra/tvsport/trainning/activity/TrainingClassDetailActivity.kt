package com.elmetra.tvsport.trainning.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.auth.CompletableSchedulersTransformer
import app.context.UserSession
import app.devices.DeviceManager
import app.training.control.ClassDetailViewModel
import app.util.autoDisposableDefault
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDescData
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.account.LoginActivity
import com.elmetra.tvsport.devices.DeviceNotFindActivity
import com.elmetra.tvsport.widget.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_training_class_detail.*
import java.util.Date

/**
 * A course's detail, opened from the training grids: read from Room, else from the server (and then kept in
 * Room), by ClassDetailViewModel; the opened course becomes the newest of the recent courses. Links to its
 * description and to each step's detail; start asks a logged-out user to log in first, else the view model
 * downloads the course's package and opens its player.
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
    private val viewModel by lazy {
        ViewModelProvider(this).get(ClassDetailViewModel::class.java).also { it.lifecycleOwner = this }
    }

    override fun layoutId(): Int = R.layout.activity_training_class_detail

    override fun initViews() {
        classNameTv.text = item.name
        db.classListDao().insertOrReplace(item.copy(updateTime = Date()))
            .compose(CompletableSchedulersTransformer()).autoDisposableDefault(this).subscribe({}, {})
        viewModel.classDetail.observe(this, Observer { show(it) })
        viewModel.getClassById(item.id)
        classStartBtn.requestFocus()
    }

    override fun initListeners() {
        classDescBtn.setOnClickListener {
            val d = detail ?: return@setOnClickListener
            TrainingClassDescDetailActivity.start(this, d.name, d.desc, TrainingClassDescData(
                d.training_recommendations ?: "", d.consideratirons ?: "", d.commended_user ?: "", d.not_commended_user ?: ""))
        }
        classStartBtn.setOnClickListener {
            when {
                !UserSession.isTokenValid() -> LoginActivity.start(this, "training")
                // a course that uses a device, with none bound: the not-found screen (bind or buy)
                detail?.equip_capacity_data?.isNotEmpty() == true && DeviceManager.currentDevice == null ->
                    DeviceNotFindActivity.start(this, arrayListOf("watch", "band"), detail!!.equip_capacity_data!!.first())
                detail != null -> viewModel.checkResource(this)
            }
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
