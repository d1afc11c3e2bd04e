/*
 * Exposes three static native byte-array methods, loading the minilzo_jni library when the class
 * initializes.
 */
package com.draritra.algorithm;

public class MiniLZO {

    static {
        System.loadLibrary("minilzo_jni");
    }

    public native static int init();

    public native static byte[] compress(byte[] inData);

    public native static byte[] decompress(byte[] inData);
}
