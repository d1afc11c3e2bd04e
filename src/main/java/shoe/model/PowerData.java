/*
 * Converts a list of device samples into exported power samples plus their integer average. All
 * fields carry @Expose, so Gson writes them when exposure filtering is on.
 */
package shoe.model;

import app.sport.data.DeviceInfo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PowerData {

    @Expose
    public List<PowerSample> samples;
    @Expose
    public int averagePower;

    /**
     * Builds a new samples list on each call, one entry per input in the same order. The average
     * is the truncated integer mean, so powers 100 and 101 give 100.
     */
    public void fromSamples(List<DeviceInfo> powerSamples) {
        samples = new ArrayList<>();
        int totalSpeed = 0;
        for (DeviceInfo sample : powerSamples) {
            PowerSample instance = new PowerSample();
            instance.power = sample.avgPower;
            // Integer division truncates, so a time_stamp of 12999 becomes 12.
            instance.seconds = (int) (sample.time_stamp / 1000L);
            samples.add(instance);
            totalSpeed += sample.avgPower;
        }
        // an empty list has no average
        averagePower = powerSamples.isEmpty() ? 0 : totalSpeed / powerSamples.size();
    }
}
