/*
 * Wraps one okdownload DownloadTask set up through a fluent Builder, and reports progress, errors
 * and the final file path through optional callbacks. The Builder holds the url, target folder,
 * file name, expected MD5 and a zip flag. The controller copies these values, replaces a blank
 * file name with a hash of the url, and builds the task lazily from the result. startTask either
 * hands back an already completed file at once or enqueues the task with a listener. That
 * listener's taskEnd checks the MD5, unzips when asked, and then calls the success or error
 * callback.
 */
package app.download.controller

import app.util.DiskCacheUtil
import app.util.TrainingLogger
import app.util.ZipUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend

/**
 * The constructor is private, so instances come only from Builder.build. Values are copied from
 * the builder once, so later builder calls do not change a controller that is already built.
 */
class DownloadController private constructor(builder: Builder) {

    private var url: String = builder.url
    private var parentPath: String = builder.parentPath
    private var fileName: String = builder.fileName
    private var fileMD5: String = builder.fileMD5
    private var isZip: Boolean = builder.isZip

    /**
     * This is built on first access, which comes after init, so a blank fileName has already been
     * replaced by the url hash when the task is created. The 16 is the minimum gap in milliseconds
     * between okdownload progress callbacks.
     */
    private val task by lazy {
        DownloadTask.Builder(url, parentPath, fileName)
            .setMinIntervalMillisCallbackProcess(16)
            .build()
    }

    init {
        TrainingLogger.logTraining("url = $url")
        TrainingLogger.logTraining("parentPath = $parentPath")
        TrainingLogger.logTraining("fileName = $fileName")
        TrainingLogger.logTraining("fileMD5 = $fileMD5")
        TrainingLogger.logTraining("isZip = $isZip")
        // An empty or whitespace-only name falls back to DiskCacheUtil.hashKeyForDisk(url), so the
        // same url gives the same file name each time.
        if (fileName.isBlank()) {
            fileName = DiskCacheUtil.hashKeyForDisk(url)
        }
    }


    /**
     * Reading task here builds it if nothing has touched it yet.
     */
    fun cancelTask() = task?.cancel()

    fun startTask(
        progressBlock: ((Int, String) -> Unit)? = null,
        errorBlock: ((String?) -> Unit)? = null,
        successBlock: ((String) -> Unit)? = null
    ) {
        val status = StatusUtil.getStatus(task)

        // A finished download is reused as it is only when there is no MD5 to check and nothing to
        // unzip. With an MD5 or the zip flag set, the task is enqueued so taskEnd can run the
        // check or the unzip.
        if (status == StatusUtil.Status.COMPLETED && fileMD5.isEmpty() && !isZip) {
            TrainingLogger.logTraining("completed")
            successBlock?.invoke(task.file?.absolutePath ?: "")
        } else {
            // Non-null info means saved breakpoint data exists. The caller then gets the share
            // already downloaded, with empty status text, before the resumed download reports
            // anything.
            val info = StatusUtil.getCurrentInfo(task)
            if (info != null) {
                TrainingLogger.logTraining("break point")
                progressBlock?.invoke(
                    ProgressBarUtils.percentOf(info.totalOffset, info.totalLength),
                    ""
                )
            }

            task.enqueue(object : DownloadListener4WithSpeed() {
                // Set in infoReady and read in progress. Until infoReady runs, totalLength is 0
                // and the readable length is an empty string.
                private var totalLength: Long = 0L
                private var readableTotalLength = ""

                override fun taskStart(task: DownloadTask) {
                }

                override fun connectStart(
                    task: DownloadTask,
                    blockIndex: Int,
                    requestHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun connectEnd(
                    task: DownloadTask,
                    blockIndex: Int,
                    responseCode: Int,
                    responseHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun infoReady(
                    task: DownloadTask,
                    info: BreakpointInfo,
                    fromBreakpoint: Boolean,
                    model: Listener4SpeedAssistExtend.Listener4SpeedModel
                ) {
                    // The offset in this first report is the saved one, so it is nonzero when a
                    // download resumes from a breakpoint.
                    totalLength = info.totalLength
                    readableTotalLength = Util.humanReadableBytes(totalLength, true)

                    progressBlock?.invoke(
                        ProgressBarUtils.percentOf(info.totalOffset, info.totalLength),
                        ""
                    )
                }

                override fun progress(
                    task: DownloadTask,
                    currentOffset: Long,
                    taskSpeed: SpeedCalculator
                ) {
                    val downloaded = Util.humanReadableBytes(currentOffset, true)
                    // The status text is the downloaded amount, a slash, the total stored by
                    // infoReady, and then the speed in parentheses.
                    val progressStatus = "$downloaded" + "/" + readableTotalLength
                    val speed = taskSpeed.speed()

                    progressBlock?.invoke(
                        ProgressBarUtils.percentOf(currentOffset, totalLength),
                        "$progressStatus($speed)"
                    )
                }

                override fun progressBlock(
                    task: DownloadTask,
                    blockIndex: Int,
                    currentBlockOffset: Long,
                    blockSpeed: SpeedCalculator
                ) {
                }

                override fun blockEnd(
                    task: DownloadTask,
                    blockIndex: Int,
                    info: BlockInfo?,
                    blockSpeed: SpeedCalculator
                ) {
                }

                override fun taskEnd(
                    task: DownloadTask,
                    cause: EndCause,
                    exception: Exception?,
                    taskSpeed: SpeedCalculator
                ) {
                    TrainingLogger.logTraining("taskEnd")
                    if (cause == EndCause.COMPLETED) {
                        val downloadFilePath: String = task.file?.absolutePath ?: ""
                        // An empty fileMD5 skips verification. Otherwise the computed hash must
                        // match the given string exactly, so letter case matters.
                        if (fileMD5.isNotEmpty()) {
                            val md5 = DiskCacheUtil.fileMd5(downloadFilePath)
                            if (md5 == fileMD5) {
                                if (isZip) {
                                    val zipFileName = fileName
                                    // The unzip target is the archive name plus an underscore,
                                    // joined directly to parentPath. With parentPath "/data/res/"
                                    // and fileName "pack.zip", the archive is "/data/res/pack.zip"
                                    // and the output is "/data/res/pack.zip_", so parentPath needs
                                    // a trailing separator.
                                    val unzipFileName = "${fileName}_"
                                    TrainingLogger.logTraining("zipFileName = $zipFileName")
                                    TrainingLogger.logTraining("unzipFileName = $unzipFileName")
                                    val zipResult =
                                        ZipUtil.unzipFile(parentPath + zipFileName, parentPath + unzipFileName)
                                    TrainingLogger.logTraining("zipResult = $zipResult")

                                    // On success the caller gets the unzip output path, not the
                                    // archive path.
                                    if (zipResult) successBlock?.invoke(parentPath + unzipFileName) else errorBlock?.invoke("unzip failed")
                                } else {
                                    successBlock?.invoke(downloadFilePath)
                                }
                            } else {
                                errorBlock?.invoke("md5 check failed")
                            }
                        } else {
                            // This is the same unzip step as the MD5 branch, run here without any
                            // hash check.
                            if (isZip) {
                                val zipFileName = fileName
                                val unzipFileName = "${fileName}_"
                                TrainingLogger.logTraining("zipFileName = $zipFileName")
                                TrainingLogger.logTraining("unzipFileName = $unzipFileName")
                                val zipResult =
                                    ZipUtil.unzipFile(parentPath + zipFileName, parentPath + unzipFileName)
                                TrainingLogger.logTraining("zipResult = $zipResult")

                                if (zipResult) successBlock?.invoke(parentPath + unzipFileName) else errorBlock?.invoke("unzip failed")
                            } else {
                                successBlock?.invoke(downloadFilePath)
                            }
                        }
                    } else {
                        // Any end cause other than COMPLETED reports the exception's message, or
                        // null when there is no exception.
                        errorBlock?.invoke(exception?.message)
                    }
                }
            })
        }
    }

    /**
     * Starts from the required url and parentPath. fileName, fileMD5 and isZip default to empty,
     * empty and false, which means a hashed name, no MD5 check and no unzip. The properties can be
     * read so the controller can copy them, but only the fluent setters can change them.
     */
    class Builder constructor(url: String, parentPath: String) {
        var url: String = url
            private set
        var parentPath: String = parentPath
            private set
        var fileName: String = ""
            private set
        var fileMD5: String = ""
            private set
        var isZip: Boolean = false
            private set


        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setFileMD5(fileMD5: String): Builder {
            this.fileMD5 = fileMD5
            return this
        }

        fun setParentPath(parentPath: String): Builder {
            this.parentPath = parentPath
            return this
        }

        fun setFileName(fileName: String): Builder {
            this.fileName = fileName
            return this
        }

        /**
         * Each call builds a new controller from the current values, so one builder can produce
         * several controllers.
         */
        fun build(): DownloadController {
            return DownloadController(this)
        }

        fun setZip(zip: Boolean): Builder {
            isZip = zip
            return this
        }
    }
}
