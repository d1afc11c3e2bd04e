package com.elmetra.jni.motion.dyngame;

/**
 * A punch seen by the native matcher: its count so far and its power.
 */
public class BoxingResult {
    public int count;
    public float power;
}
