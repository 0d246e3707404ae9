/*
 * Mutable holder whose public fields are set directly. The module is on by default, and the
 * identity strings start empty rather than null.
 */
package com.amap.location.offline;

/**
 * The settings of the offline location module. Collecting (OfflineReporter) runs for product
 * type 4 only; without collectConfig the reporter's own defaults apply.
 */
public class OfflineOptions {

    public boolean enabled = true;
    /** Authorities of other apps' OfflineProviders to ask first, unless the config names some. */
    public String[] providerAuthorities;
    public int productType;
    public String productVersion = "";
    public String license = "";
    public String apiKey = "";
    public String deviceId = "";
    public String channel = "";
    public boolean configSync;
    /**
     * Stays null unless assigned.
     */
    public CollectConfig collectConfig;

    /**
     * Limits of the collected data uploads; the values are the reporter's defaults.
     */
    public static class CollectConfig {
        public long maxUploadSize = 5000L;
        public long minUploadSize = 1000L;
        public long minCount = 100L;
        public long maxStorageSize = 100000L;
        /**
         * This is the only CollectConfig field without an initialiser, so uploads stay off until
         * it is set to true.
         */
        public boolean uploadAllowed;
        public long uploadInterval = 300000L;
        public long maxRecordAge = 864000000L;
        public long collectInterval = 60000L;
    }
}
