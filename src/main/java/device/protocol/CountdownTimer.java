package device.protocol;

import android.os.Handler;
import android.os.Looper;

/**
 * A retrying timeout on the main looper. Each expiry counts one attempt: while attempts stay within
 * the retries the listener is asked to retry (reconnect when active, resend otherwise; onRetry for
 * a RetryCallback) and, with auto restart, the timeout runs again after the retry interval; after
 * the last retry it reports the failure. stop() cancels and clears the attempts.
 */
public class CountdownTimer {

    public interface SyncEventListener {
        void onConnectFailed2(int conn);

        void onReceivedFailed2();

        void onReConnect2(int conn);

        void onReSend2();
    }

    public interface RetryCallback {
        void onRetry();

        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SyncEventListener syncListener;
    private final RetryCallback retryCallback;
    private int retries;
    private int attempts;
    private long timeout = 8000;
    private long retryInterval;
    private boolean autoRestart = true;
    private boolean active;

    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            attempts++;
            boolean retry = attempts <= retries;
            if (retry && autoRestart) {
                handler.postDelayed(this, retryInterval + timeout);
            }
            if (retryCallback != null) {
                if (retry) {
                    retryCallback.onRetry();
                } else {
                    retryCallback.onTimeout();
                }
            } else if (active) {
                if (retry) {
                    syncListener.onReConnect2(attempts);
                } else {
                    syncListener.onConnectFailed2(attempts);
                }
            } else {
                if (retry) {
                    syncListener.onReSend2();
                } else {
                    syncListener.onReceivedFailed2();
                }
            }
        }
    };

    public CountdownTimer(SyncEventListener listener) {
        this.syncListener = listener;
        this.retryCallback = null;
    }

    public CountdownTimer(RetryCallback callback) {
        this.syncListener = null;
        this.retryCallback = callback;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getAttempts() {
        return attempts;
    }

    public void start() {
        stop();
        handler.postDelayed(expiry, timeout);
    }

    public void stop() {
        handler.removeCallbacks(expiry);
        attempts = 0;
    }

    /** Starts with the given timeout, which stays for later starts. */
    public void start(long timeout) {
        setTimeout(timeout);
        start();
    }

    /** Expires now, as if the timeout had run out (counts one attempt). */
    public void trigger() {
        handler.removeCallbacks(expiry);
        handler.post(expiry);
    }
}
