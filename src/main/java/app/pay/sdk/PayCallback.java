/*
 * Receives the outcome of PayManager.pay: the detail content on success, otherwise the response
 * message.
 */
package app.pay.sdk;

public interface PayCallback {
    public void onSuccess(String result);

    public void onError(String error);
}
