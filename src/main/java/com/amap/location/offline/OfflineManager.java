/*
 * Holds one process-wide instance that links options, a FallbackConfig, a scheduler, a
 * ProviderResolver and, only when needed, a local OfflineLocator. init must run first: it starts
 * the scheduler and reporting, creates the resolver, and starts the local locator at once only
 * when no provider in another package can be resolved. Queries and uploads go first through the
 * resolver to another package's provider. The first time that fails, the local locator is created,
 * and from then on every call goes to it. All public methods synchronize on the instance, and
 * destroy clears it so init can run again.
 */
package com.amap.location.offline;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amap.core.OfflineLocator;
import com.amap.core.OfflineScheduler;
import com.amap.core.ProviderProtocol;
import com.amap.location.common.model.LocationRequest;
import com.amap.location.common.model.LocationResult;
import com.amap.location.offline.stats.OfflineReporter;

public class OfflineManager {

    private static final String TAG = "OfflineManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile OfflineManager instance = null;
    private OfflineOptions options;
    private FallbackConfig config;
    private Context context;
    private OfflineScheduler scheduler;
    private ProviderResolver resolver;
    /**
     * Stays null while a provider in another package serves requests. Once created, it takes every
     * later query and upload.
     */
    private OfflineLocator locator;

    private OfflineManager() {
    }

    public static OfflineManager getInstance() {
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    private void initLocator() {
        locator = new OfflineLocator(context, options, config);
        locator.start();
    }

    /**
     * Returns null when not ready. While there is no locator, the resolver is asked first. If no
     * provider answers with success, the local locator is started and answers this call and all
     * later ones. OfflineProvider also calls this for requests from other packages, passing their
     * package name so the resolver skips providers owned by that package.
     */
    protected synchronized LocationResult queryLocation(@NonNull LocationRequest request, int batchSize, boolean isActive, String pkgName) {
        if (!isReady()) {
            return null;
        }
        if (locator == null) {
            ProviderProtocol.QueryResult result = resolver.queryProvider(request, batchSize, pkgName);
            if (result.success) {
                return result.location;
            }
            initLocator();
        }
        return locator.locate(request, batchSize, isActive);
    }

    public synchronized LocationResult getLocation(@NonNull LocationRequest request, boolean isForeground) {
        // Background calls pass batch size 0. Foreground calls use the config value, which is 8
        // when FallbackConfig has no delegate.
        int batchSize = 0;
        if (isForeground && config != null) {
            batchSize = config.getBatchSize();
        }
        if (isForeground) {
            OfflineReporter.reportEvent(100033);
        } else {
            OfflineReporter.reportEvent(100034);
        }
        // Passes isActive false, unlike requestLocation, which passes true and discards the
        // result.
        return queryLocation(request, batchSize, false, context.getPackageName());
    }

    /**
     * 初始化离线定位，使用离线定位前需要首先调用
     *
     * @param options 离线定位管理者配置文件
     * @param config  离线策略配置
     */
    public synchronized void init(@NonNull Context context, @NonNull OfflineOptions options, @NonNull OfflineConfig config) {
        // Each field is only set while it is still null, so a second init before destroy keeps the
        // first options and config.
        if (this.options == null) {
            this.options = options == null ? new OfflineOptions() : options;
        }
        if (this.config == null) {
            // The caller's config is wrapped so that FallbackConfig's defaults apply whenever
            // there is no delegate.
            this.config = new FallbackConfig();
            if (config != null) {
                this.config.delegate = config;
            }
        }
        if (scheduler == null) {
            scheduler = new OfflineScheduler(context, this.options, this.config);
            scheduler.start();
        }
        if (resolver == null) {
            // context stays null until this branch runs, so getLocation, requestLocation and
            // uploadLocation depend on init having run.
            this.context = context.getApplicationContext();
            // 开始上报采集数据
            OfflineReporter.startCollecting(this.context, this.options, this.config);
            resolver = new ProviderResolver(context, this.options, this.config);
            // If no provider from another package resolves, the local locator starts now rather
            // than on the first failed query.
            if (!resolver.findProvider(this.context.getPackageName()) && locator == null) {
                initLocator();
            }
        }
    }

    /**
     * 请求离线定位，使用前需要首先初始化
     *
     * @param locationRequest 离线定位参数
     */
    public synchronized void requestLocation(@NonNull LocationRequest locationRequest) {
        queryLocation(locationRequest, 0, true, context.getPackageName());
    }

    public synchronized void uploadLocation(@NonNull LocationRequest request, LocationResult result) {
        uploadLocationTo(request, result, context.getPackageName());
    }

    protected synchronized void uploadLocationTo(@NonNull LocationRequest request, LocationResult result, String pkgName) {
        if (!isReady()) {
            return;
        }
        if (locator == null) {
            // When no provider accepts the upload, the local locator is started, but this result
            // is not passed to it.
            if (!resolver.updateLocation(request, result, pkgName)) {
                initLocator();
            }
            return;
        }
        locator.uploadLocation(request, result);
    }

    /**
     * 初始化完成之后，可替换OfflineOptions配置参数
     *
     * @param options 离线定位管理者配置文件
     */
    public synchronized void setOptions(OfflineOptions options) {
        // Ignored before init, because the resolver is needed to reload the provider names.
        if (options == null || resolver == null) {
            return;
        }
        this.options = options;
        // Reloads the name list. Provider names from config still take precedence over the new
        // options' authorities.
        resolver.reloadProviders(this.options);
        if (locator != null) {
            locator.setOptions(this.options);
        }
    }

    /**
     * 销毁OfflineManager，使其回到初始状态
     */
    public synchronized void destroy() {
        // The old options are kept so that stopCollecting can check the product type after the
        // field has been cleared.
        OfflineOptions lastOptions = options;
        options = null;
        config = null;
        resolver = null;
        if (scheduler != null) {
            scheduler.stop();
            scheduler = null;
        }
        if (locator != null) {
            locator.stop();
            locator = null;
        }
        OfflineReporter.stopCollecting(lastOptions);
    }

    public synchronized boolean isReady() {
        // True only after init, with both options and config enabled. destroy makes it false
        // again.
        return resolver != null && options != null && options.enabled && config != null && config.isEnabled();
    }
}
