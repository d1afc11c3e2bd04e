/*
 * Plain holder for one sport session reading, with type, status, distance, time, pace, heart rate,
 * steps, speed, calories and altitude figures as public ints that have no units or validation
 * here.
 */
package app.device.config.sport;

public class SportRecord extends BaseSportRecord {
	public int sportsType;
	public int sportStatus;

	public int distance;
	public int time;
	public int pace;
	public int heartRate;
	public int avgHeartRate;
	public int stepCount;

	public int speed;
	public int averageSpeed;
	public int calories;
	public int altitude;
	public int maxAltitude;
	public int altitudeRise;

	public int accumulatedDescent;
	public int climbDistance;

	@Override
	public String toString() {
		// Several labels in this text are Chinese words rather than field names, so the output
		// cannot be matched back to fields by name.
		return "[" +
				"sportsType=" + sportsType +
				", sportStatus=" + sportStatus +
				", distance=" + distance +
				", time=" + time +
				", 平均配速=" + pace +
				", heartRate=" + heartRate +
				", avgHeartRate=" + avgHeartRate +
				", stepCount=" + stepCount +
				", speed=" + speed +
				", averageSpeed=" + averageSpeed +
				", calories=" + calories +
				", 海拔=" + altitude +
				", 最高海拔=" + maxAltitude +
				", 海拔上升=" + altitudeRise +
				", 累积爬升=" + accumulatedDescent +
				", 上坡里程=" + climbDistance +
				"]";
	}
}
