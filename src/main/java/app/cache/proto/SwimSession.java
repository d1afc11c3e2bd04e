/*
 * Holds one swim session's totals together with its per-lap samples. getPostureName turns the
 * posture code into a stroke name, and toString renders the fields for logging.
 */
package app.cache.proto;

import java.util.List;

import shoe.model.device.DeviceTime;

public class SwimSession
{
	public int		swimId;
	public int		swimType;
	public DeviceTime startTime;
	public DeviceTime	endTime;
	public int totalTime;
	public int distance;
	public float	totalCalories;
	/** 泳姿 * 0x00:其他 0x01:蛙泳 0x02:自由泳 0x03: 仰泳 0x04:蝶泳 0x08:混合泳 */
	public int	posture;
	// 游泳趟数
	public int		laps;
	// 泳池长度
	public int		swimPoolLength;
	// 臂拉总数
	public int armPullCount;
	// 臂拉频率
	public int armPullFrequency;
	// 平均配速
	public int averageSpeed;
	// 平均 SWOLF
	public int averageSwolf;

	/**  每趟信息集合 */
	public List<SwimPostureSample> swimLapsInfoList;

	public String note;
	public String remark;

	/**
	 * Covers codes 0 to 4 and also 8, which the per-lap version does not; any other value keeps
	 * the raw code in the text, so 5 returns "非法 - 5".
	 */
	public String getPostureName()
	{
		String result = "非法 - " + posture;
		switch (posture)
		{
			case 0x01:
				result = "蛙泳";
				break;
			case 0x02:
				result = "自由泳";
				break;
			case 0x03:
				result = "仰泳";
				break;
			case 0x04:
				result = "蝶泳";
				break;
			case 0x00:
				result = "其他";
				break;
			case 0x08:
				result = "混合泳";
				break;

			default:
				break;
		}
		return result;
	}

	public String toString()
	{
		// Calls toString on startTime, endTime and swimLapsInfoList, so all three must be non-null
		// or this throws NullPointerException.
		return "[" + "  id=" + swimId + " swimType=" + swimType + " startTime=" + startTime.toString() + " endTime="
				+ endTime.toString() + " totalTime=" + totalTime + " distance=" + distance + " totalCalories="
				+ totalCalories + " posture=" + posture + " laps=" + laps + " swimPoolLength=" + swimPoolLength
				+ " armPullCount=" + armPullCount + " armPullFrequency=" + armPullFrequency + " averageSpeed="
				+ averageSpeed + " averageSwolf=" + averageSwolf + " averageSpeed=" + averageSpeed + " swimLapsInfoList="
				+ swimLapsInfoList.toString() + " ]";
	}
}
