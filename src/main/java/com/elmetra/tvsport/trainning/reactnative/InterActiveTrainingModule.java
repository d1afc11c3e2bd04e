/*
 * Exposes a React Native module whose methods relay JavaScript calls to the current Android
 * activity through the InteractiveTrainingCallback interface. Each method checks when it is called
 * whether the activity implements that interface, keeps that activity, and posts the matching
 * interface call to the UI thread. Map arguments are cast to ReadableNativeMap before they are
 * handed on. Only hasTrainedMotionBefore sends a result back, through a Promise; when the activity
 * doesn't match, every other method returns without doing anything or telling JavaScript.
 */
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

/**
 * Keep stops shrinking tools from removing or renaming the class, which the bridge reaches by
 * reflection.
 */
@Keep
public class InterActiveTrainingModule extends ReactContextBaseJavaModule {

    public InterActiveTrainingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Resolves with hasTrainedMotionBefore on the UI thread. When the activity doesn't implement the
     * callback, the promise is rejected.
     */
    @ReactMethod
    public void hasTrainedMotionBefore(Integer argForIOSEntitle, Promise promise) {
        // The activity is read once here, and the runnable uses this reference even if the
        // activity changes before the runnable runs.
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());

            // The promise settles only after the UI thread has run this runnable, so the
            // JavaScript await waits for that.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Whatever the callback returns becomes the resolved value, and
                    // argForIOSEntitle is passed through unchanged.
                    promise.resolve(interactiveTrainingCallback.hasTrainedMotionBefore(argForIOSEntitle));
                }
            });

        } else {
            // This is the only path that reports a missing callback to JavaScript; the other
            // methods stay silent.
            promise.reject("E_NO_CALLBACK", "Current activity does not implement InteractiveTrainingCallback");
        }
    }

    /**
     * Forwards to playVoice.
     */
    @ReactMethod
    public void playVoice(String mediaID, Integer mediaType, Integer loopType) {
        // There is no else branch, so a call made while another activity is in front is lost.
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three arguments are boxed and may be null if JavaScript left them out.
                    interactiveTrainingCallback.playVoice(mediaID, mediaType, loopType);
                }
            });
        }
    }

    /**
     * Forwards all three boxed arguments unchanged, so a null from JS reaches playVoiceWithFile as null.
     */
    @ReactMethod
    public void playVoiceWithFile(String mediaID, Integer mediaType, Integer loopType) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs later on the UI thread, so an exception thrown here does not reach
                    // the bridge call.
                    interactiveTrainingCallback.playVoiceWithFile(mediaID, mediaType, loopType);
                }
            });
        }
    }

    /**
     * Forwards to startGroupAction. The cast assumes the bridge supplied a ReadableNativeMap; any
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
                    // The cast happens only when the runnable runs, after the method has already
                    // returned to the bridge.
                    interactiveTrainingCallback.startGroupAction(((ReadableNativeMap) info));
                }
            });
        }
    }

    /**
     * Forwards to startRestAction with the same map cast.
     */
    @ReactMethod
    public void startRestAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rest actions take the same map form as group actions.
                    interactiveTrainingCallback.startRestAction(((ReadableNativeMap) params));
                }
            });

        }
    }

    /**
     * Forwards to startTeachAction with the same map cast.
     */
    @ReactMethod
    public void startTeachAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The map is not checked or copied; the callback reads it directly.
                    interactiveTrainingCallback.startTeachAction(((ReadableNativeMap) params));
                }
            });
        }
    }

    /**
     * Forwards to startTrackDynamicMotion.
     */
    @ReactMethod
    public void startTrackDynamicMotion(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dynamic and static tracking differ only in which callback method receives
                    // the map.
                    interactiveTrainingCallback.startTrackDynamicMotion(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to startTrackStaticMotion.
     */
    @ReactMethod
    public void startTrackStaticMotion(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once posted, the runnable runs even if the activity has been finished by
                    // then.
                    interactiveTrainingCallback.startTrackStaticMotion(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to startTrainingAction.
     */
    @ReactMethod
    public void startTrainingAction(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The training action map is forwarded as it stands.
                    interactiveTrainingCallback.startTrainingAction(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Takes no arguments and forwards to stopMotionTrack.
     */
    @ReactMethod
    public void stopMotionTrack() {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no arguments there is nothing to cast or box; the call is only moved to
                    // the UI thread.
                    interactiveTrainingCallback.stopMotionTrack();
                }
            });

        }
    }

    /**
     * Forwards to stopTrainingAction.
     */
    @ReactMethod
    public void stopTrainingAction(ReadableMap params) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike stopTrainingCourse, this stop call carries a parameter map.
                    interactiveTrainingCallback.stopTrainingAction(((ReadableNativeMap) params));
                }
            });

        }
    }

    /**
     * Forwards to stopTrainingCourse.
     */
    @ReactMethod
    public void stopTrainingCourse() {
        // The course stop call, like the others, is dropped when the activity does not implement
        // the callback.
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactiveTrainingCallback.stopTrainingCourse();
                }
            });

        }

    }

    /**
     * Forwards a progress percentage and a remaining-time string to subscribeTimeCallback on the
     * UI thread; either value may be null.
     */
    @ReactMethod
    public void subscribeTimeCallback(Double percentage, String remaining) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // percentage comes as a boxed Double because numbers from JavaScript cross the
                    // bridge as doubles.
                    interactiveTrainingCallback.subscribeTimeCallback(percentage, remaining);
                }
            });
        }
    }

    /**
     * Forwards count to updateMotionCount.
     */
    @ReactMethod
    public void updateMotionCount(Integer count) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // count is passed boxed, so a null from JavaScript reaches the callback as
                    // null.
                    interactiveTrainingCallback.updateMotionCount(count);
                }
            });
        }
    }

    /**
     * Forwards level and combo count to updateMotionLevel.
     */
    @ReactMethod
    public void updateMotionLevel(Integer width, Integer height) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The two values are passed in the order they arrive, as the first and second
                    // arguments.
                    interactiveTrainingCallback.updateMotionLevel(width, height);
                }
            });
        }
    }

    /**
     * Forwards to updateMotionLevelDebugInfo.
     */
    @ReactMethod
    public void updateMotionLevelDebugInfo(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The debug map goes through the same cast as the other map parameters.
                    interactiveTrainingCallback.updateMotionLevelDebugInfo(((ReadableNativeMap) param));
                }
            });

        }
    }

    /**
     * Forwards to updateMotionResponse.
     */
    @ReactMethod
    public void updateMotionResponse(Double percentage) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Double is forwarded without range checks or rounding.
                    interactiveTrainingCallback.updateMotionResponse(percentage);
                }
            });
        }
    }

    /**
     * Forwards to updateMotionState.
     */
    @ReactMethod
    public void updateMotionState(Integer argForIOSEntitle) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The integer is passed as it stands; this module gives it no meaning of its
                    // own.
                    interactiveTrainingCallback.updateMotionState(argForIOSEntitle);
                }
            });
        }
    }

    /**
     * Forwards to updateMotionTime.
     */
    @ReactMethod
    public void updateMotionTime(Integer argForIOSEntitle) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The integer is forwarded with no conversion; this module applies no unit.
                    interactiveTrainingCallback.updateMotionTime(argForIOSEntitle);
                }
            });
        }
    }

    /**
     * Forwards to updateTrainingCourseInfo.
     */
    @ReactMethod
    public void updateTrainingCourseInfo(ReadableMap param) {
        if (getCurrentActivity() instanceof InteractiveTrainingCallback) {
            InteractiveTrainingCallback interactiveTrainingCallback = ((InteractiveTrainingCallback) getCurrentActivity());
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The course info map is cast and forwarded like the action maps.
                    interactiveTrainingCallback.updateTrainingCourseInfo(((ReadableNativeMap) param));
                }
            });
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact string among the bridge's native
        // modules, so changing it breaks every caller.
        return "CDBridgeInterActiveTraining";
    }
}
