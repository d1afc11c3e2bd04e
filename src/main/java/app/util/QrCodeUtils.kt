/*
 * Renders text as a square QR code bitmap and stores it as a PNG in the app's private files
 * directory, returning the File or null. createQrCode encodes the text and draws the pixels, then
 * hands the bitmap to saveBitmapToFile, which writes, closes and recycles it. The deleteFile
 * overloads remove such a file later. Saving and deleting are synchronized on this object.
 */
package app.util

import android.graphics.Bitmap
import app.context.AppContextHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Hashtable

object QrCodeUtils {

    private const val FILE_PREFIX = "examplecorp_login_"

    /**
     * 创建二维码
     */
    fun createQrCode(text: String, side: Int, margin: Int): File? {
        // Empty text yields null without any encoding.
        if (text.isEmpty()) return null
        try {
            //配置参数
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            //容错级别
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            //设置空白边距的宽度
            hints[EncodeHintType.MARGIN] = margin
            //生成二维码
            val bitMatrix = QRCodeWriter().encode(
                text,
                BarcodeFormat.QR_CODE, side, side, hints
            )
            // Pixels are stored row by row: with side 3, column 2 of row 1 lands at index 1*3+2 =
            // 5. Set matrix cells get one colour and clear cells get the other.
            val pixels = IntArray(side * side)
            for (h in 0 until side) {
                for (w in 0 until side) {
                    if (bitMatrix[w, h]) {
                        pixels[h * side + w] = -0x1000000
                    } else {
                        pixels[h * side + w] = -0x1
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, side, 0, 0, side, side)
            return saveBitmapToFile(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 保存二维码到手机内存中
     */
    @Synchronized
    private fun saveBitmapToFile(bitmap: Bitmap): File? {
        val fileName = FILE_PREFIX + System.currentTimeMillis() + ".png"
        var outputStream: FileOutputStream? = null
        var saved = false
        try {
            // Mode 0 is Context.MODE_PRIVATE, which overwrites any existing file with the same
            // name.
            outputStream = AppContextHolder.appContext.openFileOutput(fileName, 0)
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            outputStream?.flush()
        } catch (e: IOException) {
            saved = false
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The bitmap is recycled whether or not the write succeeded, so the caller cannot
            // reuse it after createQrCode returns.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        // A File is returned only when the bitmap was fully written; a partial file is removed.
        if (!saved && outputStream != null) AppContextHolder.appContext.deleteFile(fileName)
        return if (outputStream != null && saved) AppContextHolder.appContext.getFileStreamPath(fileName) else null
    }

    /**
     * 删除二维码
     */
    @Synchronized
    fun deleteFile(fileName: String) {
        AppContextHolder.appContext.deleteFile(fileName)
    }

    /**
     * 删除二维码
     */
    @Synchronized
    fun deleteFile(file: File) {
        // Only the name is used, so the file is looked up in the app's files directory regardless
        // of its own path.
        AppContextHolder.appContext.deleteFile(file.name)
    }


}
