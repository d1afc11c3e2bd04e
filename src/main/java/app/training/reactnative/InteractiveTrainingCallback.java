/*
 * Twenty callbacks that an implementer must provide. They cover start and update calls taking
 * maps, stop calls with or without a map, and two voice playback calls that share priority and
 * time_out arguments. The rest are scalar updates for level, combo count, state, time, count and
 * response. hasTrainedMotionBefore is the only method that returns a value, a boolean looked up by
 * action_id.
 */
package app.training.reactnative;

import com.facebook.react.bridge.ReadableNativeMap;

/**
 * The course script's calls to the CDBridgeInterActiveTraining module, under the script's names.
 * Map arguments arrive from the React Native bridge as ReadableNativeMap.
 */
public interface InteractiveTrainingCallback {

    void startTeachAction(ReadableNativeMap params);

    void updateMotionLevelDebugInfo(ReadableNativeMap params);

    void stopTrainingCourse();

    void stopTrainingAction(ReadableNativeMap params);

    void stopMotionTrack();

    void playVoiceWithFile(String fileName, int priority, int time_out);

    void playVoice(String text, int priority, int time_out);

    void startRestAction(ReadableNativeMap params);

    void updateMotionLevel(int level, int combo_count);

    void subscribeTimeCallback(double time, String function_name);

    void updateMotionResponse(double response);

    void startTrainingAction(ReadableNativeMap params);

    void startTrackStaticMotion(ReadableNativeMap params);

    void updateTrainingCourseInfo(ReadableNativeMap params);

    void updateMotionTime(int time);

    void startGroupAction(ReadableNativeMap params);

    boolean hasTrainedMotionBefore(int action_id);

    void startTrackDynamicMotion(ReadableNativeMap params);

    void updateMotionState(int state);

    void updateMotionCount(int count);
}
