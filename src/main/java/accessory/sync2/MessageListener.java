/*
 * Callback told about one received Message and one sent Message.
 */
package accessory.sync2;

import android.os.Message;

public interface MessageListener {
    void onMessage(Message msg);

    void onMessageSent(Message msg);
}
