package com.amap.location.common;

/**
 * STAND-IN for AMap's SDK identity settings; it keeps them.
 */
public class SdkConfig {

    private static byte productType;
    private static String productVersion;
    private static String license;
    private static String deviceId;
    private static String channel;

    public static void setProductType(byte type) {
        productType = type;
    }

    public static void setProductVersion(String version) {
        productVersion = version;
    }

    public static void setLicense(String value) {
        license = value;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static byte getProductType() {
        return productType;
    }
}
