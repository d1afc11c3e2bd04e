package com.elmetra.jni.motion;

/**
 * A match result of the native matcher: how far the motion got, whether one more counts, and its score.
 */
public class DynamicResult {
    public float progress;
    public boolean countAdd;
    public float timeCost;
    public int currState;
    public float powerScore;
}
