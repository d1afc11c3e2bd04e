/*
 * Draws a row of dance-move icons on a transparent surface that sits on top of the window, and
 * moves them left in step with elapsed training time. play starts a background thread whose run
 * loop keeps calling draw until it is paused or runs out of data. draw locks the holder canvas,
 * clears it, and passes the elapsed time to drawDance, which places each icon by its end time.
 * Pause spans are added up so that icons resume where they stopped. Decoded images are cached by
 * name until the surface is destroyed.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.common.DiskPaths
import app.common.ext.getDimension
import app.common.ext.res
import app.dance.data.DanceData
import app.util.BitmapUtils
import app.util.TrainingLogger
import com.elmetra.tvsport.R
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DanceSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback, Runnable {

    private val TAG = "DanceSurfaceView"

    /**
     * 每毫秒对应的像素
     */
    private val time2Px = 0.4

    /**
     * 画笔
     */
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * 动作图片的原始宽度
     */
    private val bitmapWidth by lazy {
        res.getDimensionPixelSize(R.dimen.fhd_130)
    }

    private val bitmapHeight by lazy {
        res.getDimensionPixelSize(R.dimen.fhd_200)
    }

    /**
     * Copy-on-write, so drawDance can remove expired entries while it is iterating on the draw
     * thread.
     */
    private val danceData = CopyOnWriteArrayList<DanceData>()

    /**
     * 画布
     */
    private var canvas: Canvas? = null

    /**
     * 是否正在绘制
     */
    @Volatile
    private var isDrawing = false

    private var drawThread: Thread? = null

    private var imagePath = ""

    /**
     * Set only on the first play. Elapsed play time is now minus this minus pauseTotalTime.
     */
    private var startTime = 0L

    private var pauseTime = 0L

    /**
     * Sum of all paused spans, subtracted from elapsed time so icons do not jump forward after a
     * resume.
     */
    private var pauseTotalTime = 0L

    /**
     * Cache of decoded icons keyed by image name, filled lazily by getBitmap.
     */
    private var bitmapMap: MutableMap<String, Bitmap> = LinkedHashMap()

    init {
        keepScreenOn = true
        holder.addCallback(this)
        // Drawing on top with a transparent pixel format means only the icons cover the content
        // behind the view.
        setZOrderOnTop(true)
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    private fun clearCanvas() {
        try {
            canvas = holder.lockCanvas()
            canvas?.drawColor(0, PorterDuff.Mode.CLEAR)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * Appends rather than replaces, so earlier entries stay. The trailing separator lets getBitmap
     * append a bare file name.
     */
    fun init(data: List<DanceData>, resourcePath: String) {
        TrainingLogger.logTraining("init")
        this.imagePath =
            resourcePath + DiskPaths.BODY_ICON_PACKAGE + File.separator
        this.danceData.addAll(data)
    }

    fun pause() {
        TrainingLogger.logTraining("pause")
        this.isDrawing = false
        // Waits for the draw thread to leave its loop before clearing, so the two do not both lock
        // the canvas.
        drawThread?.join()
        pauseTime = System.currentTimeMillis()
        TrainingLogger.logTraining("pauseTime = $pauseTime")
        clearCanvas()
    }

    fun play() {
        TrainingLogger.logTraining("play")
        if (!isDrawing) {
            isDrawing = true
            // Example: paused at 10000 ms elapsed and resumed 3000 ms later. pauseTotalTime grows
            // by 3000, so elapsed time continues from 10000.
            if (pauseTime > 0) {
                pauseTotalTime += System.currentTimeMillis() - pauseTime
            }
            TrainingLogger.logTraining("pauseTotalTime = $pauseTotalTime")

            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            TrainingLogger.logTraining("startTime = $startTime")
            drawThread = Thread(this).apply { start() }
        }
    }

    override fun run() {
        // Ends when paused or once every icon has expired and been removed.
        while (isDrawing && danceData.isNotEmpty()) {
            draw(false)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Only clears the new surface. Icons appear once play starts the thread.
        draw(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        isDrawing = false
        drawThread?.join()
        // Cached bitmaps are dropped with the surface and decoded again on their next use.
        bitmapMap.clear()
    }

    /**
     * 每次绘制出一帧动画
     */
    private fun draw(skipDance: Boolean) {
        try {
            canvas = holder.lockCanvas()
            if (canvas != null) {
                canvas?.drawColor(0, PorterDuff.Mode.CLEAR)
                if (!skipDance) {
                    // Elapsed play time in ms, with paused spans excluded.
                    drawDance(
                        canvas!!,
                        System.currentTimeMillis() - startTime - pauseTotalTime
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * 绘制动作启示图标
     */
    private fun drawDance(canvas: Canvas, currentTime: Long) {
        danceData.forEach {
            // end_time is in seconds and currentTime in milliseconds. Example: end_time 5 and
            // currentTime 3000 give (5000 - 3000) * 0.4 = 800 px.
            val targetX = ((1000 * it.end_time - currentTime) * time2Px).toInt()
            // An icon past the left edge is removed for good, so later frames skip it.
            if (targetX < 0) {
                danceData.remove(it)
            } else {
                // Inside the leftmost targetAreaWidth pixels, the icon grows as it nears the edge
                // and fades once its scale is capped.
                if (targetX < targetAreaWidth) {
                    // Example with targetAreaWidth 100: targetX 90 gives scale 1.1 at full alpha.
                    // targetX 50 gives 1.5, which is capped to 1.2 with alpha 50/100·255 ≈ 127.
                    // Fading starts below 80.
                    val bitMapSize = (2 * targetAreaWidth - targetX) / targetAreaWidth
                    paint.alpha = 255
                    val realSize = if (bitMapSize > 1.2) {
                        paint.alpha = (targetX / targetAreaWidth * 255).toInt()
                        1.2f
                    } else {
                        bitMapSize
                    }
                    val realWidth = (bitmapWidth * realSize).toInt()
                    val realHeight = (bitmapHeight * realSize).toInt()
                    // The scaled icon is centred vertically in the view's measured height.
                    canvas.drawBitmap(
                        getBitmap(it.action_image),
                        null,
                        Rect(
                            targetX,
                            (measuredHeight - realHeight) / 2,
                            targetX + realWidth,
                            (measuredHeight - realHeight) / 2 + realHeight
                        ),
                        paint
                    )
                } else {
                    // Outside the target area the icon is drawn at its base size and fully opaque.
                    paint.alpha = 255
                    canvas.drawBitmap(
                        getBitmap(it.action_image),
                        null,
                        Rect(
                            targetX,
                            (measuredHeight - bitmapHeight) / 2,
                            targetX + bitmapWidth,
                            (measuredHeight - bitmapHeight) / 2 + bitmapHeight
                        ),
                        paint
                    )
                }
            }
        }
    }

    /**
     * Decodes a sampled image sized to the base icon dimensions on the first request for a name,
     * then serves it from bitmapMap.
     */
    private fun getBitmap(imageName: String): Bitmap {
        return bitmapMap[imageName] ?: run {
            BitmapUtils.decodeSampledFile(imagePath + imageName, bitmapWidth, bitmapHeight).apply {
                bitmapMap[imageName] = this
            }
        }
    }

    private val targetAreaWidth = getDimension(R.dimen.fhd_100)
}
