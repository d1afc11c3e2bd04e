package app.util

/**
 * Levels rise from debug (1) to verbose (5). A method's check passes only when `level` is not
 * above that method's number. For example, level 3 passes warn, error and verbose only.
 */
object TrainingLogger {
    private var debugLevel = 1
    private var infoLevel = 2
    private var warnLevel = 3
    private var errorLevel = 4
    private var verboseLevel = 5

    /**
     * The default equals debugLevel, so every method's check passes.
     */
    var level = debugLevel

    fun logDebug(tag: String, msg: String) {
        if (level <= debugLevel) {
            // no output is written
        }
    }

    fun logWarn(tag: String, msg: String) {
        if (level <= warnLevel) {
            // no output is written
        }
    }

    fun logVerbose(tag: String, msg: String) {
        if (level <= verboseLevel) {
            // no output is written
        }
    }

    fun logInfo(tag: String, msg: String) {
        if (level <= infoLevel) {
            // no output is written
        }
    }

    fun logError(tag: String, msg: String) {
        if (level <= errorLevel) {
            // no output is written
        }
    }

    fun logTraining(msg: String) {
        // Training messages go through the error-level check under a fixed tag.
        logError("training_class", msg)
    }
}
