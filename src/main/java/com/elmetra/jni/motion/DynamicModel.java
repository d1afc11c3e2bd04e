package com.elmetra.jni.motion;

import java.util.List;

/**
 * A motion to match, as the course script describes it (startTrackDynamicMotion); read by the native matcher.
 */
public class DynamicModel {
    public float flatLimit;
    public int sumStage;
    public int randomCount;
    public float lowPass;
    public float needScore;
    public int minTime;
    public int maxTime;
    public List<SensorPoint> pointList;
    public float timeScale;
    public float xRatio;
    public float yRatio;
    public int ruleHz;
    public float modelHz;
    public float _6backRange;
    public float _6forwardRange;
    public SensorPoint _6initPos;
    public float[] _6initQuate;
    public int modelDirection;
    public int currDirection;
    public int progressMode;
    public boolean withGyo;
    public float currHz;
}
