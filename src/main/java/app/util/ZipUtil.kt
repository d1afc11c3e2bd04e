package app.util

import java.io.File
import java.util.zip.ZipFile

object ZipUtil {

    /**
     * Unpacks every entry of the zip at [zipPath] under [outDir]; false when the zip can't be read.
     */
    fun unzipFile(zipPath: String, outDir: String): Boolean = try {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(outDir, entry.name)
                if (!out.canonicalPath.startsWith(File(outDir).canonicalPath + File.separator)) continue
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        true
    } catch (e: Exception) {
        TrainingLogger.logError("ZipUtil", "unzip $zipPath failed: $e")
        false
    }
}
