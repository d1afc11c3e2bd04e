/*
 * Gson-exposed identity of a device, its id and name, together with its StepCounts tallies.
 */
package shoe.model.device;

import com.google.gson.annotations.Expose;

import shoe.model.StepCounts;

public class DeviceInfo {
    @Expose
    public String deviceId;
    @Expose
    public String deviceName;
    @Expose
    /**
     * 计数信息
     */
    public StepCounts counts;

}
