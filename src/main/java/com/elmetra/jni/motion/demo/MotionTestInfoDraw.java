package com.elmetra.jni.motion.demo;

import java.util.List;

/**
 * A snapshot of MotionTestInfo's plot windows (package intervals, losses, skips) for the state view.
 */
public class MotionTestInfoDraw {
    public List<Integer> mss;
    public List<Integer> indexLoss;
    public List<Integer> indexSkip;
}
