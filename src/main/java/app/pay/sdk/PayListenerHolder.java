/*
 * Keeps one listener in a static field shared process-wide; it starts null and setListener
 * replaces any previous one.
 */
package app.pay.sdk;

import android.annotation.SuppressLint;

/**
 * 回调对象管理
 */
@SuppressLint("NewApi")
public class PayListenerHolder {

    //调用结果监听事件
    public static PayListener listener = null;


    public static void setListener(PayListener listener) {
        PayListenerHolder.listener = listener;
    }

}
