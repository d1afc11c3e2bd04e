/*
 * Downloads a list of URLs in parallel into one parent directory through OkDownload, unzipping
 * flagged archives and reporting progress, success or failure through callbacks. The Builder
 * collects the directory, the URLs, optional per-URL file names and an optional total byte length;
 * build() passes it to the private constructor, which copies those values. startTask() binds one
 * DownloadTask per URL and attaches two listeners: a queue-level one that decides success on
 * queueEnd, and a per-task one that counts completions and feeds speed and byte totals. It then
 * starts the queue and keeps its context for cancelTask(). Progress is reported by bytes when a
 * total length was given, otherwise by finished-file count.
 */
package app.download.controller

import app.util.CacheDirHash
import app.util.TrainingLogger
import app.util.ZipUtil
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

class DownloadQueue private constructor(builder: Builder) {

    /**
     * Key under which each task's last reported offset is kept, so the next progress callback can
     * count only the new bytes.
     */
    private val CURRENT_PROGRESS = 1 //任务tag中记录上次下载偏移量的key

    private var totalCount = 0
    private var currentCount = 0

    private var isCancel = false

    private var downloadContext: DownloadContext? = null
    private var parentPath: String
    private var urlList: List<String>
    private var nameList: List<String>? //url对应文件存储名
    private var fileTotalLength: Long = 0 //待下载文件总长度
    private var readableTotalLength = ""

    private val speedCalculator: SpeedCalculator by lazy { SpeedCalculator() } //下载速度计算

    private val lengthCalculator: ByteCounter by lazy { ByteCounter() } //文件长度累加计算

    init {
        parentPath = builder.parentPath
        urlList = builder.urlList
        nameList = builder.nameList
        fileTotalLength = builder.fileTotalLength
        // Left empty when no total length is given; it is only read in byte mode, where
        // fileTotalLength is positive.
        if (fileTotalLength > 0) readableTotalLength = Util.humanReadableBytes(fileTotalLength, true)
    }

    fun startTask(
        progressBlock: ((progress: Int, progressText: String) -> Unit)? = null,
        errorBlock: (() -> Unit)? = null,
        successBlock: (() -> Unit)? = null
    ) {
        totalCount = urlList.size
        val builder = DownloadContext.QueueSet()
        builder.setParentPath(parentPath)
        // Limits OkDownload progress callbacks to at most one every 300 ms per task.
        builder.setMinIntervalMillisCallbackProcess(300)
        val queueContext = builder.commit()
        // Without names, each file is stored under CacheDirHash.md5 of its URL. With names,
        // nameList is read by the URL's index, so it needs at least as many entries as urlList.
        if (nameList == null || nameList!!.isEmpty()) {
            urlList.forEach {
                val fileName = CacheDirHash.md5(it)
                TrainingLogger.logError("jdoe", "url = $it")
                TrainingLogger.logError("jdoe", "fileName = $fileName")
                queueContext.bind(DownloadTask.Builder(it, parentPath, fileName))
            }
        } else {
            for ((pos, it) in urlList.withIndex()) {
                val fileName = nameList!![pos]
                TrainingLogger.logError("jdoe", "url = $it")
                TrainingLogger.logError("jdoe", "fileName = $fileName")
                val task: DownloadTask = queueContext.bind(DownloadTask.Builder(it, parentPath, fileName))
                // A name containing "zip" is flagged by storing the name itself in the task's
                // plain tag; taskEnd reads that tag both as the unzip signal and as the archive
                // name.
                if (fileName.contains("zip")) {
                    TrainingLogger.logError("jdoe", "add zip tag")
                    task.tag = fileName //标记zip文件
                }
            }
        }
        queueContext.setListener(object : DownloadContextListener {
            override fun queueEnd(context: DownloadContext) {
                //确保全部完成
                if (currentCount == totalCount) {
                    TrainingLogger.logError("jdoe", "queueEnd success")
                    successBlock?.invoke()
                } else {
                    TrainingLogger.logError("jdoe", "queueEnd failure")
                    errorBlock?.invoke()
                }
            }

            override fun taskEnd(
                context: DownloadContext,
                task: DownloadTask,
                cause: EndCause,
                realCause: Exception?,
                remainCount: Int
            ) {

            }
        })
        val context = queueContext.build()
        TrainingLogger.logError("jdoe", "startOnParallel")
        // taskEnd does the completion counting and unzipping, and progress feeds the speed and
        // byte totals; the empty overrides are required by DownloadListener1.
        context.startOnParallel(object : DownloadListener1() {
            override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {

            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                when (cause) {
                    EndCause.COMPLETED -> {
                        TrainingLogger.logError("jdoe", "taskEnd success")
                        //下载成功后解压
                        task.tag?.let { zipTag ->
                            TrainingLogger.logError("jdoe", "add zip tag")
                            zipTag as String
                            // Drops the last four characters, e.g. "maps.zip" unzips from
                            // parentPath + "maps.zip" into parentPath + "maps"; the paths are
                            // plain string joins, so parentPath needs its trailing separator.
                            val unzipFileName = zipTag.substring(0, zipTag.length - 4)
                            TrainingLogger.logError("jdoe", "zipFileName = $zipTag")
                            TrainingLogger.logError("jdoe", "unzipFileName = $unzipFileName")
                            val zipResult = ZipUtil.unzipFile(
                                parentPath + zipTag,
                                parentPath + unzipFileName
                            )
                            TrainingLogger.logError("jdoe", "zipResult = $zipResult")
                            task.tag = null
                            // A failed unzip returns before counting, so the task is treated as
                            // not completed when queueEnd checks the totals.
                            if (zipResult != true) {
                                TrainingLogger.logError("jdoe", "unzip failure")
                                return
                            }
                        }
                        //下载完成统计
                        ++currentCount
                        // In count mode this is the only place the percentage advances; in byte
                        // mode it just refreshes the text.
                        updateBunchInfoAndProgress(progressBlock)
                    }
                    else -> {
                        TrainingLogger.logError("jdoe", "taskEnd failure")
                    }
                }
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                calcSpeed(task, currentOffset, progressBlock)
                // Stored after calcSpeed so that calcSpeed reads the previous offset; reversing
                // the two lines would make every difference zero.
                task.addTag(CURRENT_PROGRESS, currentOffset)
            }
        })
        downloadContext = context
    }

    /**
     * Setting the flag first stops later callbacks from reaching progressBlock; before startTask
     * there is no context, so only the flag is set.
     */
    fun cancelTask() {
        isCancel = true
        downloadContext?.let { if (it.isStarted) it.stop() }
    }

    private fun calcSpeed(
        task: DownloadTask,
        currentOffset: Long,
        progressBlock: ((progress: Int, progressText: String) -> Unit)? = null
    ) {
        if (isCancel) return
        // The first callback has no stored offset, so 0 is used; e.g. offsets 1000 then 4000 add
        // 1000 and then 3000 bytes.
        val oldOffset = task.getTag(CURRENT_PROGRESS) as Long? ?: 0L
        val diff = (currentOffset - oldOffset)
        speedCalculator.downloading(diff) //下载速度计算
        // Bytes from all parallel tasks are summed, but only when a total length is known.
        if (fileTotalLength > 0) lengthCalculator.addBytes(diff) //下载长度统计
        updateBunchInfoAndProgress(progressBlock)
    }

    private fun updateBunchInfoAndProgress(progressBlock: ((progress: Int, progressText: String) -> Unit)? = null) {
        if (isCancel) return
        // Byte mode sends the percentage of fileTotalLength with text "downloaded/total(speed)";
        // count mode sends e.g. 2 of 5 files as "2/5(speed)".
        if (fileTotalLength > 0) {
            val progress = ProgressBarUtils.percentOf(lengthCalculator.totalBytes, fileTotalLength)
            val progressText = "${lengthCalculator.readableBytes}/$readableTotalLength(${speedCalculator.speed()})"
            progressBlock?.invoke(progress, progressText)
        } else {
            val progress = ProgressBarUtils.percentOf(currentCount.toLong(), totalCount.toLong())
            val progressText = "$currentCount/$totalCount(${speedCalculator.speed()})"
            progressBlock?.invoke(progress, progressText)
        }
    }

    /**
     * The constructor takes the required directory and URLs; the chained setters may replace them
     * or add names and a total length before build().
     */
    class Builder {

        var parentPath: String
            private set
        var urlList: List<String>
            private set
        var nameList: List<String>? = null //url对应文件存储名
            private set
        var fileTotalLength: Long = 0 //待下载文件总长度
            private set

        constructor(
            parentPath: String,
            urlList: List<String>
        ) {
            this.parentPath = parentPath
            this.urlList = urlList
        }

        fun setParentPath(parentPath: String): Builder {
            this.parentPath = parentPath
            return this
        }

        fun setUrlList(urlList: List<String>): Builder {
            this.urlList = urlList
            return this
        }

        fun setNameList(nameList: List<String>?): Builder {
            this.nameList = nameList
            return this
        }

        fun setFileTotalLength(fileTotalLength: Long): Builder {
            this.fileTotalLength = fileTotalLength
            return this
        }

        fun build(): DownloadQueue {
            return DownloadQueue(this)
        }

    }

}
