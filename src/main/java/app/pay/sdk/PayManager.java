/*
 * Starts a payment request on a new background thread, stores the response in a shared static
 * field and dispatches it to the caller's callback. It also closes the payment activity through
 * that activity's static instance. The request, the result storage and the callback all run on the
 * worker thread, so callback methods never run on the caller's thread.
 */
package app.pay.sdk;

import android.app.Activity;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

import app.pay.model.PayResult;
import app.pay.core.PayApi;
import app.pay.core.SdkLogger;

public class PayManager {
    public static final String EMPTY = "";
    
    /**
     * Shared by every pay call; each request overwrites it, and the worker thread reads the
     * outcome back through getResult.
     */
    public static PayResult result;
    
    public static PayResult getResult() {
        return result;
    }
    
    public static PayResult setResult(PayResult result) {
        PayManager.result = result;
        return result;
    }
    
    // Runs the payment request on a worker thread and reports the outcome to the callback
    public static void pay(final String appkey, final String arg0, final String arg1, final String arg2,
            final String arg3, final String arg4, final String arg5, final String arg6, final String arg7,
            final String arg8, final String arg9, final String arg10, final PayCallback callback) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                setResult(PayApi.requestPay(appkey, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9,
                        arg10));
                // A null response ends the thread without calling either callback method.
                if (getResult() == null)
                    return;
                String message = getResult().getMessage();
                if (getResult().getCode() != 0) {
                    SdkLogger.log("**********error" + message);
                    if (null != callback) {
                        callback.onError(message);
                    }
                } else {
                    // Code 0 means success; the callback gets the detail content, and nothing is
                    // reported when that content is null.
                    String content = getResult()
                            .getDetail().getContent();
                    if (null != callback && null != content) {
                        SdkLogger.log("**********" + content);
                        callback.onSuccess(content);
                    }
                }
            }
        })
                .start();
    }
    
    public static void closePayActivity() {
        try {
            // Looks up the currently held instance of the payment activity; when none is held
            // there is nothing to close. Any exception is printed and swallowed.
            Activity closeActivity = DangBeiPayActivity.getInstance();
            if (null == closeActivity) {
                return;
            }
            closeActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
