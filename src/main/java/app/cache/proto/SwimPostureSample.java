/*
 * Describes one lap's stroke code, timestamp and lap index, and turns the stroke code into a
 * readable name for display.
 */
package app.cache.proto;

import shoe.model.device.DeviceTime;

/**
 * 泳动分段信息 （多段）
 */
public class SwimPostureSample
{
    /**
    * 泳姿类型
    */
    public int swimPosture;

    /**
    * 时间戳
    */
    public DeviceTime timeStamp;

    /**
    * 趟数序号
    */
    public int index;

	/**
	 * Covers codes 0 to 4; any other value, including 8, keeps the initial text with the raw code
	 * appended, so 8 returns "非法 - 8".
	 */
	public String getPostureName()
	{
		String result = "非法 - " + swimPosture;
		switch (swimPosture)
		{
			case 0x01:
				result = "蛙泳";
				break;
			case 0x02:
				result = "自由泳";
				break;
			case 3:
				result = "仰泳";
				break;
			case 4:
				result = "蝶泳";
				break;
			case 0x00:
				result = "其他";
				break;

			default:
				break;
		}
		return result;
	}

	public static class PostureType
	{
		public static int BREAST_STROKE = 0x01; // 蛙泳
		public static int BACK_STROKE = 0x02; // 自由泳
		public static int UNKNOWN = 0x00; // 其他
	}

	public String toString()
	{
		// Calls toString on timeStamp, so timeStamp must be non-null or this throws
		// NullPointerException.
		return "[ " + " timeStamp=" + timeStamp.toString() +	" swimPosture=" + swimPosture + " index=" + index + " ]";
	}

}
