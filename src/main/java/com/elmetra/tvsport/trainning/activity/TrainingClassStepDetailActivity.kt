/*
 * Loads one training step by id from the network and plays its looping demonstration video,
 * picking the male or female video from showSex. start packs stepId and showSex into the intent,
 * and the lazy properties read them back with defaults of -1 and 1. initViews begins the
 * PageSession and sends the request, and the success callback sets up the player and fills the
 * text sections. onDestroy stops playback and ends the PageSession, closing the begin made in
 * initViews.
 */
package com.elmetra.tvsport.trainning.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.auth.ApiTransformer
import app.common.display
import app.common.setVisible
import app.util.autoDisposableDefault
import app.util.subscribeNet
import app.common.ext.getNetworkErrorMessage
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnPreparedListener
import app.context.UserSession
import app.http.TrainingService
import app.core.tv.common.PageSession
import kotlinx.android.synthetic.main.activity_training_class_step_detail.*

class TrainingClassStepDetailActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_training_class_step_detail

    companion object {
        fun start(
            context: Context,
            stepId: Long,
            showSex: Int
        ) {
            val intent = Intent(context, TrainingClassStepDetailActivity::class.java)
            intent.putExtra("stepId", stepId)
            intent.putExtra("showSex", showSex)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val showSex: Int by lazy {
        // The default of 1 selects the male video in the callback below, and any other value
        // selects the female one.
        intent.getIntExtra("showSex", 1)
    }


    private val stepId: Long by lazy {
        // When the extra is absent, -1 is still sent to getStepDetail unchanged.
        intent.getLongExtra("stepId", -1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the player keeps the video from playing on after the screen is destroyed.
        videoPlayer.stopPlayback()
        PageSession.instance.end()
    }

    override fun initViews() {
        PageSession.instance.begin()
        // The player and every view are configured only inside the success block, where it is the
        // step detail, so nothing is shown until the request succeeds.
        TrainingService.api.getStepDetail(
            UserSession.userId,
            stepId
        ).compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet(errorBlock = { getNetworkErrorMessage() }) {

                videoPlayer.setCoverView(videoPlayerMask)
                videoPlayer.setBufferingIndicator(videoPlayerProgressBar)
                videoPlayer.setDisplayAspectRatio(2)
                videoPlayer.setLooping(true)
                val options = AVOptions()
                options.setInteger(
                    "mediacodec",
                    2
                )
                videoPlayer.setAVOptions(options)
                // The prepared listener is registered before setVideoPath below loads the source,
                // and playback starts only once preparation completes.
                videoPlayer.setOnPreparedListener(PLOnPreparedListener {
                    videoPlayer.start()
                })
                // For example, showSex 1 plays man_vedio_url and showSex 2 plays woman_vedio_url.
                videoPlayer.setVideoPath(if (showSex == 1) it.man_vedio_url else it.woman_vedio_url)

                nameTv.text = it.name
                // main_point_info may be null or empty, and both hide the section; otherwise only
                // the first entry's comment is shown.
                mainPointLayout.setVisible(!it.main_point_info.isNullOrEmpty())
                mainPointDesc.text = it.main_point_info?.firstOrNull()?.main_point_commnet
                exercisePartLayout.setVisible(it.exercise_part.isNotBlank())
                exercisePartDesc.text = it.exercise_part
                exercisePartIv.setVisible(it.exercise_part_img_url.isNotBlank())
                // The image is loaded even when the URL is blank and is only hidden by the line
                // above.
                exercisePartIv.display(it.exercise_part_img_url)
                breathCadenceLayout.setVisible(it.breath_cadence.isNotBlank())
                breathCadenceDesc.text = it.breath_cadence
                commonErrLayout.setVisible(it.common_err.isNotBlank())
                commonErrDesc.text = it.common_err
                // Focus moves to the content once it is filled, so key navigation starts there.
                contentLayout.requestFocus()
            }
    }

}
