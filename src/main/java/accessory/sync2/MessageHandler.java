/*
 * Single-method contract for handling one android.os.Message.
 */
package accessory.sync2;

import android.os.Message;

public interface MessageHandler {

    void handleMessage(Message msg);
}
