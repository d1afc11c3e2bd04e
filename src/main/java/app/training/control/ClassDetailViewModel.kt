/*
 * Loads a training class's details, downloads its resource package and then opens the matching
 * play screen. getClassById shows the stored row first and then refreshes it from the server,
 * which also writes the result back to the database, all through the classDetail LiveData.
 * checkResource reads that value, downloads and unpacks the resources behind a progress dialog,
 * and only on success calls invokeJump. The download controller is kept in a field so that
 * dismissing the dialog can cancel it.
 */
package app.training.control

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.auth.ApiTransformer
import app.auth.CompletableSchedulersTransformer
import app.auth.SingleSchedulersTransformer
import app.common.DiskPaths
import app.common.ext.getServerErrorMessage
import app.common.ext.showToast
import app.context.LifecycleViewModel
import app.context.UserSession
import app.devices.DeviceManager
import app.download.controller.DownloadController
import app.http.TrainingService
import app.util.CacheDirHash
import app.util.TrainingLogger
import app.util.ZipUtil
import app.util.autoDisposableVM
import app.util.subscribeNet
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.tvsport.trainning.activity.TrainingClassPlayActivity
import com.elmetra.tvsport.trainning.activity.TrainingCoursesActivePlayActivity
import com.elmetra.tvsport.widget.ProgressDialogFragment
import java.io.File

class ClassDetailViewModel : LifecycleViewModel() {
    /**
     * Set by both the local query and the server response, so observers may receive two values for
     * one class.
     */
    val classDetail = MutableLiveData<TrainingClassDetailData>()
    /**
     * Replaced on each download so the dialog's dismissBlock cancels only the latest task.
     */
    private var downloadController: DownloadController? = null
    private val db: ElmetraTvDatabase by lazy { ElmetraTvDatabase.getDatabase() }

    fun getClassById(classId: Long) {
        TrainingLogger.logTraining("getClassById classId = $classId")
        // A local hit is shown at once and still refreshed from the server; a query error falls
        // back to the server alone.
        db.classDao().queryByClassId(classId).compose(SingleSchedulersTransformer()).autoDisposableVM(this).subscribe({
            TrainingLogger.logTraining("class data from local")
            classDetail.value = it
            getClassFromServer(classId,true)
        }, {
            (it as java.lang.Throwable).printStackTrace()
            getClassFromServer(classId)
        })
    }

    private fun getClassFromServer(classId: Long,isUpdate:Boolean=false) {
        TrainingLogger.logTraining("getClassFromServer classId = $classId")
        TrainingService.api.getClassDetail(UserSession.userId, classId).compose(ApiTransformer()).autoDisposableVM(this).subscribeNet({
            getServerErrorMessage()
        }, {
            TrainingLogger.logTraining("class data from server")
            classDetail.value = it
            // The LiveData is updated before the write, so an insert failure is only logged and
            // the shown data stays.
            db.classDao().insertOrReplace(it).compose(CompletableSchedulersTransformer()).autoDisposableVM(this).subscribe({
                TrainingLogger.logTraining("insert class success")
            }, {
                TrainingLogger.logTraining("insert class failure")
                (it as java.lang.Throwable).printStackTrace()
            })
        })
    }

    /**
     * 资源校验
     */
    fun checkResource(activity: FragmentActivity) {
        // Precondition: a class must already be loaded, otherwise the non-null assertion throws.
        val d = classDetail.value!!
        downloadResource(activity, d.source_package)
    }

    /**
     * 跳转page
     */
    private fun invokeJump(activity: FragmentActivity) {
        val data = classDetail.value!!
        val isRunning = (data.is_long_video_fitness == 1)
        if (isRunning){
            val deviceBean = DeviceManager.currentDevice
            // With no current device an empty product id is passed.
            val deviceProductId = deviceBean?.equipProductId?:""
            TrainingCoursesActivePlayActivity.start(activity, data.class_id, deviceProductId)
        }
        else TrainingClassPlayActivity.start(activity, data.class_id)
    }

    private fun downloadResource(activity: FragmentActivity, url: String) {
        val dialogFragment = 
            ProgressDialogFragment.newInstance(activity.supportFragmentManager, "loading")
        // Dismissing the dialog by hand cancels the download.
        dialogFragment.dismissBlock = {
            "取消下载课程资源".showToast()
            downloadController?.cancelTask()
        }

        downloadController = DownloadController.Builder(url, DiskPaths.TRAINING_CLASS_RESOURCE_DIR)
            .setZip(true).build()
        downloadController?.startTask({ progress, _ ->
            dialogFragment.updateProgress(progress)
            TrainingLogger.logTraining("downloadResource progress = $progress")
        }, {
            // dismissBlock is cleared before each dismiss by code so closing the dialog does not
            // cancel the download or show the cancel toast.
            dialogFragment.dismissBlock = null
            dialogFragment.dismiss()
            "下载失败".showToast()
            TrainingLogger.logTraining("downloadResource failure:$it")
        }, {
            // The class is read again when the download completes, so a refresh during the
            // download decides the unzip step and the jump.
            val data = classDetail.value!!
            //长视频健身课程:资源包尚未解压时先解压
            if (data.is_long_video_fitness == 1){
                // The unpack folder is the resource dir plus the URL's hash plus an underscore and
                // a separator, for example a hash abc gives DIR + "abc_/".
                val unPackagePath = "${DiskPaths.TRAINING_CLASS_RESOURCE_DIR}${CacheDirHash.md5(url)}_${File.separator}"
                TrainingLogger.logTraining("parentPath = $unPackagePath")
                // An existing folder means the package was unpacked before, so unzipping is
                // skipped on later downloads.
                if (!File(unPackagePath+DiskPaths.BODY_ICON_PACKAGE).exists()){
                    TrainingLogger.logTraining("need unzip")
                    val zipResult = ZipUtil.unzipFile("$unPackagePath${DiskPaths.BODY_ICON_PACKAGE}.zip","$unPackagePath${DiskPaths.BODY_ICON_PACKAGE}")
                    TrainingLogger.logTraining("zipResult = $zipResult")
                    if (!zipResult) {
                        dialogFragment.dismissBlock = null
                        dialogFragment.dismiss()
                        "下载失败".showToast()
                        // A failed unzip ends here without opening any play screen.
                        return@startTask
                    }
                }
            }
            dialogFragment.dismissBlock = null
            dialogFragment.dismiss()
            TrainingLogger.logTraining("downloadResource success path =$it")
            invokeJump(activity)
        })
    }
}
