/*
 * Gives access to the native apisign library for request signing, and reads the hash of the app's
 * own signature through PackageManager.
 */
package com.elmetra.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.context.AppContextHolder;

public class JNIUtils {
    static {
        // Runs once when the class is initialised, before any native method here can be called.
        System.loadLibrary("apisign");
    }

    public static native String encryptHttpSignature(Object context,
                                                byte[] serial,
                                                byte[] model,
                                                byte[] release,
                                                byte[] biz,
                                                byte[] app_version);

    public static native void init();

    /**
     * 获取应用签名的哈希值，找不到包时返回 -1
     */
    public static Integer getSignatureHash() {
        Context context = AppContextHolder.getAppContext();
        int signatureHashCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first entry of the signatures array is hashed.
            Signature signature = packageInfo.signatures[0];
            signatureHashCode = signature.hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatureHashCode;
    }
}
