package app.cache.proto;

import shoe.model.device.DeviceTime;

/** 泳动分段信息 */
public class PostureSegment
{
    /** 泳姿类型 */
    public int swimPosture;

    /** 时间戳 */
    public DeviceTime timeStamp;
}
