package com.elmetra.jni.motion;

/**
 * The native matcher's figures on the sample stream (shown on the course's debug panel).
 */
public class DebugInfo {
    public long runTime;
    public int totalLoss;
    public int pSize;
    public int wSize;
    public int stdMs;
    public int avgMs;
    public float hStdMs;
}
