/*
 * Shows a training class's name, description and up to four optional text sections:
 * recommendations, considerations, and who it is and is not commended for. Callers go through
 * start, which packs the values into the launch intent. The lazy properties read them back on
 * first use in initViews, falling back to empty text or a default TrainingClassDescData when an
 * extra is absent.
 */
package com.elmetra.tvsport.trainning.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.common.setVisible
import com.elmetra.base.room.entity.TrainingClassDescData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_training_class_desc_detail.*

class TrainingClassDescDetailActivity : BaseActivity() {


    companion object {
        fun start(
            context: Context,
            name: String,
            desc: String,
            descData: TrainingClassDescData?
        ) {
            val intent = Intent(context, TrainingClassDescDetailActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("desc", desc)
            intent.putExtra("descData", descData)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val name: String by lazy {
        // A missing extra becomes an empty string, so the view shows nothing instead of null.
        intent.getStringExtra("name") ?: ""
    }

    private val desc: String by lazy {
        intent.getStringExtra("desc") ?: ""
    }

    private val descData by lazy {
        // Passing a null descData to start leaves the extra empty, so a default instance is used
        // and the reads below need no null checks.
        intent.getParcelableExtra<TrainingClassDescData>("descData") ?: TrainingClassDescData()
    }

    override fun layoutId() = R.layout.activity_training_class_desc_detail

    override fun initViews() {
        nameTv.text = name
        descTv.text = desc
        // Each section pairs a container with its text view, and the container is shown only when
        // the text has non-whitespace content, so "  " hides it.
        trainingRecommenLayout.setVisible(descData.training_recommendations.isNotBlank())
        trainingRecommenDesc.text = descData.training_recommendations
        trainingAttentionLayout.setVisible(descData.consideratirons.isNotBlank())
        trainingAttentionDesc.text = descData.consideratirons
        trainingCommendLayout.setVisible(descData.commended_user.isNotBlank())
        trainingCommendDesc.text = descData.commended_user
        trainingNotCommendLayout.setVisible(descData.not_commended_user.isNotBlank())
        trainingNotCommendDesc.text = descData.not_commended_user

    }
}
