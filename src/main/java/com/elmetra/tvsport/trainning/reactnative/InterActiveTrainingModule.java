package com.elmetra.tvsport.trainning.reactnative;

import androidx.annotation.Keep;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;

import app.training.reactnative.InteractiveTrainingCallback;

@Keep
public class InterActiveTrainingModule extends ReactContextBaseJavaModule {

    public InterActiveTrainingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Resolves with isOverlayVisible on the UI thread. When the activity doesn't implement the
     * callback, the promise stays pending rather than rejected.
     */
    @ReactMethod
    public void hasTrainedMotionBefore(Integer argForIOSEntitle, Promise promise) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            // The activity is captured here, so the runnable targets the one current at call time,
            // even if another becomes current before it runs.
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());

            // Bridge methods arrive off the main thread; the callback is always invoked on the UI
            // thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promise.resolve(interactiveTrainingCallback.isOverlayVisible(argForIOSEntitle));
                }
            });

        }
    }

    /**
     * The JS name says play, but this forwards to stopClip; playVoiceWithFile is the one that
     * calls playClip.
     */
    @ReactMethod
    public void playVoice(String mediaID, Integer mediaType, Integer loopType) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.stopClip(mediaID, mediaType, loopType);
                }
            });
        }
    }

    /**
     * Forwards all three boxed arguments unchanged, so a null from JS reaches playClip as null.
     */
    @ReactMethod
    public void playVoiceWithFile(String mediaID, Integer mediaType, Integer loopType) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.playClip(mediaID, mediaType, loopType);
                }
            });
        }
    }

    /**
     * Forwards to submitAnswer. The cast assumes the bridge supplied a ReadableNativeMap; any
     * other ReadableMap implementation throws ClassCastException inside the UI runnable, not in
     * this call.
     */
    @ReactMethod
    public void startGroupAction(ReadableMap info) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.submitAnswer(((ReadableNativeMap) info));
                }
            });
        }
    }

    /**
     * Forwards to updateSession with the same map cast.
     */
    @ReactMethod
    public void startRestAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.updateSession(((ReadableNativeMap) params));
                }
            });

        }
    }

    /**
     * Forwards to configureSession with the same map cast.
     */
    @ReactMethod
    public void startTeachAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.configureSession(((ReadableNativeMap) params));
                }
            });
        }
    }

    /**
     * Forwards to showResult.
     */
    @ReactMethod
    public void startTrackDynamicMotion(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.showResult(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to sendMetrics.
     */
    @ReactMethod
    public void startTrackStaticMotion(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.sendMetrics(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to sendFeedback.
     */
    @ReactMethod
    public void startTrainingAction(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.sendFeedback(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Takes no arguments and forwards to finishSession.
     */
    @ReactMethod
    public void stopMotionTrack() {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.finishSession();
                }
            });

        }
    }

    /**
     * Forwards to resumeSession, despite the stop name.
     */
    @ReactMethod
    public void stopTrainingAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.resumeSession(((ReadableNativeMap) params));
                }
            });

        }
    }

    /**
     * Forwards to pauseSession, not finishSession.
     */
    @ReactMethod
    public void stopTrainingCourse() {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.pauseSession();
                }
            });

        }

    }

    /**
     * Passes the Double and String through as received; either may be null from JS.
     */
    @ReactMethod
    public void subscribeTimeCallback(Double percentage, String remaining) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.setProgressMessage(percentage, remaining);
                }
            });
        }
    }

    /**
     * Forwards count to removeOverlay.
     */
    @ReactMethod
    public void updateMotionCount(Integer count) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.removeOverlay(count);
                }
            });
        }
    }

    /**
     * Forwards width and height to setViewSize.
     */
    @ReactMethod
    public void updateMotionLevel(Integer width, Integer height) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.setViewSize(width, height);
                }
            });
        }
    }

    /**
     * Forwards to startSession.
     */
    @ReactMethod
    public void updateMotionLevelDebugInfo(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.startSession(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to setProgress2.
     */
    @ReactMethod
    public void updateMotionResponse(Double percentage) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.setProgress2(percentage);
                }
            });
        }
    }

    /**
     * Forwards to hideOverlay; hasTrainedMotionBefore queries isOverlayVisible with the same
     * argument type.
     */
    @ReactMethod
    public void updateMotionState(Integer argForIOSEntitle) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.hideOverlay(argForIOSEntitle);
                }
            });
        }
    }

    /**
     * Forwards to selectOption.
     */
    @ReactMethod
    public void updateMotionTime(Integer argForIOSEntitle) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.selectOption(argForIOSEntitle);
                }
            });
        }
    }

    /**
     * Forwards to sendStatus.
     */
    @ReactMethod
    public void updateTrainingCourseInfo(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.sendStatus(((ReadableNativeMap) param));
                }
            });
        }
    }

    /**
     * JS looks the module up by this string, so renaming it breaks every JS caller.
     */
    @Override
    public String getName() {
        return "CDBridgeInterActiveTraining";
    }
}
