package app.cache.proto;

import java.io.Serializable;

/**
 * A parsed device record keyed by its time (ms), as the parsers behind ScanDispatcher return it.
 */
public class SportRecord2 implements Serializable {

    public long time;
}
