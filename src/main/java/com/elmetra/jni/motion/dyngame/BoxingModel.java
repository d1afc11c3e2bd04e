package com.elmetra.jni.motion.dyngame;

/**
 * The boxing game's punch detection settings for the native matcher: the direction index and the rate.
 */
public class BoxingModel {
    public int direction;
    public float currHz;
}
