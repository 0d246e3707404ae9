/*
 * Thin static layer over Collector for event reporting and for starting and stopping data
 * collection. startCollecting acts only for product type 4 with both options and config enabled.
 * It pushes identity values into SdkConfig and KeyManager, then starts Collector with a
 * CollectorConfig whose data and track upload policies read their limits from
 * options.collectConfig, using constants when that is null. stopCollecting checks the same product
 * type, so it stops the collector only where startCollecting could have started it.
 */
package com.amap.location.offline.stats;

import android.content.Context;

import com.amap.core.Collector;
import com.amap.core.CollectorConfig;
import com.amap.core.DataUploadPolicy;
import com.amap.core.TrackUploadPolicy;
import com.amap.location.common.KeyManager;
import com.amap.location.common.SdkConfig;
import com.amap.location.offline.OfflineConfig;
import com.amap.location.offline.OfflineOptions;

public class OfflineReporter {

    public static void reportEvent(int type) {
        Collector.reportEvent(type);
    }

    public static void reportEventWithData(int type, byte[] data) {
        Collector.reportEvent(type, data);
    }

    /**
     * options and config must be non-null, because both are read before any null check.
     * OfflineManager passes its own non-null fields.
     */
    public static void startCollecting(Context context, final OfflineOptions options, OfflineConfig config) {
        // Any other product type, or either switch turned off, leaves collection unstarted and
        // every SdkConfig value unchanged.
        if (options.productType == 4
                && options.enabled && config.isEnabled()) {
            SdkConfig.setProductType((byte) 4);
            SdkConfig.setProductVersion(options.productVersion);
            SdkConfig.setLicense(options.license);
            KeyManager.setApiKey(context, options.apiKey);
            SdkConfig.setDeviceId(options.deviceId);
            SdkConfig.setChannel(options.channel);

            CollectorConfig collectConfig = new CollectorConfig();
            collectConfig.configSync = options.configSync;
            {
                // The policies capture this options object and read its collectConfig at call
                // time. A later setOptions on the manager replaces the manager's field, but these
                // policies keep reading the object passed here.
                collectConfig.dataPolicy = new DataUploadPolicy() {
                    @Override
                    public int getBatchCount() {
                        return 10;
                    }

                    @Override
                    public long getMaxUploadSize(int type) {
                        // Each limit takes the collectConfig value when present and otherwise a
                        // fixed default. With a null collectConfig, for example, upload sizes
                        // range from 1000 to 5000 and storage is capped at 100000.
                        return options.collectConfig != null ? options.collectConfig.maxUploadSize : 5000L;
                    }

                    @Override
                    public void release() {
                    }

                    @Override
                    public int getTimeout() {
                        return 10000;
                    }

                    @Override
                    public long getMinUploadSize(int type) {
                        return options.collectConfig != null ? options.collectConfig.minUploadSize : 1000L;
                    }

                    @Override
                    public long getMinCount() {
                        return options.collectConfig != null ? options.collectConfig.minCount : 100L;
                    }

                    @Override
                    public long getMaxStorageSize() {
                        return options.collectConfig != null ? options.collectConfig.maxStorageSize : 100000L;
                    }

                    @Override
                    public boolean isUploadAllowed(int type) {
                        if (type == 1) {
                            return true;
                        }
                        // The && binds before ?:, so type 0 with a collectConfig returns its
                        // uploadAllowed. Type 0 without one, and every type other than 0 and 1,
                        // returns false. Type 1 is always allowed.
                        return type == 0 && options.collectConfig != null ? options.collectConfig.uploadAllowed : false;
                    }

                    @Override
                    public long getUploadInterval() {
                        return options.collectConfig != null ? options.collectConfig.uploadInterval : 300000L;
                    }

                    @Override
                    public long getMaxRecordAge() {
                        return options.collectConfig != null ? options.collectConfig.maxRecordAge : 864000000L;
                    }

                    @Override
                    public long getCollectInterval() {
                        return options.collectConfig != null ? options.collectConfig.collectInterval : 60000L;
                    }
                };
            }
            {
                // The track policy repeats the data policy's values. Its getBatchCount returns
                // long where the data policy's returns int, matching the overridden signatures.
                collectConfig.trackPolicy = new TrackUploadPolicy() {
                    @Override
                    public long getBatchCount() {
                        return 10L;
                    }

                    @Override
                    public long getMaxUploadSize(int type) {
                        return options.collectConfig != null ? options.collectConfig.maxUploadSize : 5000L;
                    }

                    @Override
                    public void release() {
                    }

                    @Override
                    public long getMinUploadSize(int type) {
                        return options.collectConfig != null ? options.collectConfig.minUploadSize : 1000L;
                    }

                    @Override
                    public long getMinCount() {
                        return options.collectConfig != null ? options.collectConfig.minCount : 100L;
                    }

                    @Override
                    public long getMaxStorageSize() {
                        return options.collectConfig != null ? options.collectConfig.maxStorageSize : 100000L;
                    }

                    @Override
                    public boolean isUploadAllowed(int type) {
                        if (type == 1) {
                            return true;
                        }
                        // Same rule as the data policy: type 1 always, type 0 only as
                        // collectConfig allows, all other types never.
                        return type == 0 && options.collectConfig != null ? options.collectConfig.uploadAllowed : false;
                    }

                    @Override
                    public long getUploadInterval() {
                        return options.collectConfig != null ? options.collectConfig.uploadInterval : 300000L;
                    }

                    @Override
                    public long getMaxRecordAge() {
                        return options.collectConfig != null ? options.collectConfig.maxRecordAge : 864000000L;
                    }

                    @Override
                    public long getCollectInterval() {
                        return options.collectConfig != null ? options.collectConfig.collectInterval : 60000L;
                    }

                    @Override
                    public int getTimeout() {
                        return 10000;
                    }
                };
            }
            // Runs last, after the identity values and both policies are in place.
            Collector.start(context, collectConfig);
        }
    }

    public static void stopCollecting(OfflineOptions options) {
        // Null options, as when destroy runs without a prior init, skip stopping the collector.
        if (null != options && options.productType == 4) {
            Collector.stop();
        }
    }
}
