/*
 * Writes text to a file, creating missing parent directories first, and deletes files. Every
 * exception is caught and printed rather than thrown, so callers get no failure signal.
 */
package ble.util2

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**common file io helpers*/
object LogFileUtil{


    /**
     * Java callers may omit append, which defaults to overwriting.
     */
    @JvmOverloads
    fun writeFile(file:File,content:String,append:Boolean = false){
        try{
            if(!file.parentFile.exists()){
                file.parentFile.mkdirs()
            }
            val writer = FileWriter(file,append)
            val buffer = BufferedWriter(writer)
            try{
                buffer.write(content)
            }finally{
                buffer.close()
                writer.close()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun deleteFile(file:File){
        try{
            file.delete()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
