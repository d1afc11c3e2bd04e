package app.training.reactnative;

import com.facebook.react.bridge.ReadableNativeMap;

/**
 * Map arguments arrive from the React Native bridge as ReadableNativeMap. The overlay methods
 * identify an overlay by an integer id.
 */
public interface InteractiveTrainingCallback {

    void configureSession(ReadableNativeMap sessionConfig);

    void startSession(ReadableNativeMap sessionConfig);

    void pauseSession();

    void resumeSession(ReadableNativeMap sessionConfig);

    void finishSession();

    void playClip(String url, int start, int end);

    void stopClip(String url, int start, int end);

    void updateSession(ReadableNativeMap sessionConfig);

    void setViewSize(int w, int h);

    void setProgressMessage(double progress, String message);

    void setProgress2(double progress);

    void sendFeedback(ReadableNativeMap feedback);

    void sendMetrics(ReadableNativeMap metrics);

    void sendStatus(ReadableNativeMap status);

    void selectOption(int index);

    void submitAnswer(ReadableNativeMap answer);

    boolean isOverlayVisible(int id);

    void showResult(ReadableNativeMap result);

    void hideOverlay(int id);

    void removeOverlay(int id);
}
