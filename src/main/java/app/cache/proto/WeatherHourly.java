/*
 * Serializable weather reading for one hour, with temperature, condition, aqi and a quality
 * string.
 */
package app.cache.proto;

import java.io.Serializable;

public class WeatherHourly implements Serializable {
	public int hour;
	public int temperature;
	public int condition;
	public int aqi;
	public String quality;
}
