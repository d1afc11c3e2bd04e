/*
 * Filters android.os.Message objects and reports whether it currently accepts them.
 */
package accessory.sync2;

import android.os.Message;

public interface MessageGate {
    void filterMessage(Message msg);

    boolean isAccepting();
}
