/*
 * Scan filter in which onSearch decides for each found device and its byte data, and
 * onSearchTimeOut answers on timeout, each returning a boolean.
 */
package shoes.sync;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

/**
 * 健康设备过滤器接口
 */
public interface HealthDeviceFilter {

    boolean onSearch(ElmetraHealthDevice device, byte[] data);

    boolean onSearchTimeOut();

}
