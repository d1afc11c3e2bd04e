/*
 * Holds a single list of SensorPoint values as a public field.
 */
package com.elmetra.jni.motion.demo;

import com.elmetra.jni.motion.SensorPoint;

import java.util.List;

public class MotionListsBean
{
    public List<SensorPoint>  list1;
}
