/*
 * Buffers timestamped log entries in memory and appends them to the file at logPath in batches,
 * holding the instance's lock. GlobalLogger creates it and calls write and flushToFile.
 */
package ble.util2

import java.io.File
import shoe.model.device.DeviceTime

/**
 * 日志缓存
 * @property logPath String
 */
class LogWriter constructor(var logPath: String) {

    private var buffer  = StringBuilder()
    private val maxSize = 10000

    fun write(tag:String,log:String){
        // An empty logPath makes every method a no-op, so nothing is even buffered.
        if(logPath.isEmpty()) return
        synchronized(this){
            // The size is checked before appending, so the buffer can pass maxSize by one entry.
            // Once it is at or over the limit, the old contents go to the file and the new entry
            // starts a fresh buffer.
            if(buffer.length < maxSize){
                buffer.append("[${DeviceTime.now().format2(DeviceTime.DATE_TIME_FORMAT)}]")
                    .append(tag)
                    .append(":")
                    .append(log)
                    .append("\n")
            }else{
                val file = File(logPath)
                LogFileUtil.writeFile(file,buffer.toString(),true)
                buffer = StringBuilder()
                buffer.append("[${DeviceTime.now().format2(DeviceTime.DATE_TIME_FORMAT)}]")
                    .append(tag)
                    .append(":")
                    .append(log)
                    .append("\n")
            }
        }
    }

    fun writeLine(log:String){
        if(logPath.isEmpty()) return
        synchronized(this){
            if(buffer.length < maxSize){
                buffer.append("[${DeviceTime.now().format2(DeviceTime.DATE_TIME_FORMAT)}]")
                    .append(log)
                    .append("\n")
            }else{
                // flushToFile locks the same monitor again; Java monitors are reentrant, so this
                // does not block.
                flushToFile()
                buffer.append("[${DeviceTime.now().format2(DeviceTime.DATE_TIME_FORMAT)}]")
                    .append(log)
                    .append("\n")
            }
        }
    }

    /**
     * 将缓存中的数据追加写入文件
     */
    fun flushToFile(){
        if(logPath.isEmpty()) return
        synchronized(this){
            val file = File(logPath)
            LogFileUtil.writeFile(file,buffer.toString(),true)
            buffer = StringBuilder()
        }
    }
}
