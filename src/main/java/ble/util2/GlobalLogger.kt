/*
 * Process-wide holder for one LogWriter; log and flush do nothing before initLogger.
 */
package ble.util2

object GlobalLogger {

    var logger:LogWriter? = null

    fun initLogger(logPath:String){
        logger = LogWriter(logPath)
    }

    fun log(tag:String,log:String){
        logger?.write(tag, log)
    }

    fun flush(){
        logger?.flushToFile()
    }
}
