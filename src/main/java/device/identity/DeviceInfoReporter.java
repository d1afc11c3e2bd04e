/*
 * Decides whether to report device details to the server, and if so sends them and stores what
 * comes back. While the stored expiry, in seconds, is still in the future,
 * reportDeviceInfoIfNeeded skips the network and only makes sure the UUID and device ID exist
 * locally. Otherwise reportDeviceInfo collects hardware identifiers and the storage error state
 * and posts them; a successful response supplies a new expiry and device ID.
 */
package device.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import device.identity.net.HttpClient;
import device.identity.net.model.RequestParams;
import device.identity.net.model.ResponseData;

public class DeviceInfoReporter {

    public static void reportDeviceInfoIfNeeded(final Context context,String packageName,String vname,String vcode,String channel,boolean isDebug){

        DebugLog.setDebug(isDebug);
        // Reads the expiry twice through getValue; a stored value that is not a number makes
        // parseLong throw out of this method.
        if (!TextUtils.isEmpty(DeviceIdStorage.getInstance(context).getValue(DeviceConstants.EXPIRE_DATE_KEY))
                && System.currentTimeMillis()/1000 <Long.parseLong(DeviceIdStorage.getInstance(context)
                .getValue(DeviceConstants.EXPIRE_DATE_KEY))){
            // Called for their side effect of creating and saving the IDs if they are absent.
            HardwareInfo.getUuid(context);
            HardwareInfo.getDeviceId(context);
            return;
        }
        reportDeviceInfo(context,packageName,vname,vcode,channel);
    }
    public static void reportDeviceInfo(final Context context, String packageName, String vname, String vcode, String channel){

        Map params = new HashMap();
        String deviceId = "";
        deviceId= HardwareInfo.getDeviceId(context);
        params.put("packagename",packageName);//应用的包名
        params.put("vname",vname);//版本名称
        params.put("vcode",vcode);//版本号
        params.put("channel",channel);//渠道号
        params.put("random",HardwareInfo.getUuid(context));//随机数
        params.put("brand",HardwareInfo.getBrand());//ro.product.brand
        params.put("model",HardwareInfo.getModel());//ro.product.model
        params.put("serial",HardwareInfo.getSerialNumber());//ro.serialno
        params.put("cpu",HardwareInfo.getCpuSerial());//CPU序列号
        params.put("mac1",HardwareInfo.getEth0Mac());//有线网
        params.put("mac2",HardwareInfo.getWlan0Mac());//wlan0
        params.put("mac3",HardwareInfo.getWifiMac(context));//无线网
        params.put("sdkinfo", Build.VERSION.RELEASE);//系统版本号
        params.put("sdkcode", "3");//SDK的版本号
        // If the first call produced an ID of five characters or fewer, storage refused it, so
        // this second call derives the ID again instead of reading it back.
        params.put("dbid", TextUtils.isEmpty(deviceId) || deviceId.length() <= 5 ? HardwareInfo.getDeviceId(context) : deviceId);//本地保存到XML或文件的值
        // Read after getDeviceId and getUuid, so failures from saving those values are included.
        Exception error=DeviceIdStorage.getInstance(context).getLastError();
        if (error!=null){
            params.put("errorstatus","-1");
            params.put("errormsg",error.getClass().getSimpleName()+":"+error.getMessage());

        }else {
            params.put("errorstatus","1");
        }

        HttpClient.post(DeviceConstants.DBID_URL, params, new HttpClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data) {
                // data is generic, so its type is checked before use; other types are ignored.
                if (data instanceof ResponseData){
                    //将后台返回的信息进行保存
                    ResponseData responseData=(ResponseData)data;
                   if (responseData.getData()!=null){
                        // The expiry is saved before the device ID; an ID of five characters or
                        // fewer is rejected by saveValue and sets lastError.
                        DeviceIdStorage.getInstance(context).saveValue(DeviceConstants.EXPIRE_DATE_KEY,responseData.getData().getExpireDate());
                        DeviceIdStorage.getInstance(context).saveValue(DeviceConstants.DEVICE_ID_KEY,responseData.getData().getDeviceId());
                    }
                }
            }

            @Override
            public void onFailure(String message) {

                DebugLog.logDebug(message);
            }

            @Override
            public void onError(String error) {
                DebugLog.logDebug(error);
            }
        },new RequestParams());
    }
}
