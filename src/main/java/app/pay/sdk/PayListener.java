/*
 * Callback contract with three outcomes, success, failure or cancellation, none of which takes
 * arguments.
 */
package app.pay.sdk;

import android.annotation.SuppressLint;

/**
 * 调用方回调
 */
@SuppressLint("NewApi")
public interface PayListener {
    void onSuccess();
    void onFailure();
    void onCancel();
}
