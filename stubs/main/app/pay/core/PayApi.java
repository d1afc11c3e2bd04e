/*
 * Stand-in for the TV store's pay SDK (its payment service can't be had here). Every payment request is answered
 * "unpaid": the store never confirms a purchase, so nothing the app does makes a user a member. Only a test may
 * install another answer through {@link #store}.
 */
package app.pay.core;

import app.pay.model.PayResult;

public final class PayApi {
    /** How the store answers a payment request. */
    public interface Store {
        PayResult requestPay(String appkey, String[] order);
    }

    public static final int CODE_UNPAID = 1;

    /** The store's answer: unpaid, unless a test installs another. */
    public static Store store = (appkey, order) -> {
        PayResult result = new PayResult();
        result.setCode(CODE_UNPAID);
        result.setMessage("未支付");
        return result;
    };

    private PayApi() {
    }

    public static PayResult requestPay(String appkey, String arg0, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, String arg10) {
        SdkLogger.log("requestPay " + appkey);
        return store.requestPay(appkey, new String[] {arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10});
    }
}
