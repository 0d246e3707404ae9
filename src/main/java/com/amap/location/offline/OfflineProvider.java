/*
 * Exposes the offline manager to other apps as a ContentProvider: query returns a location and
 * update accepts an uploaded one, both encoded through ProviderProtocol in selectionArgs. The
 * manager is initialized lazily on the first query or update, with default options and an empty
 * FallbackConfig, not in onCreate.
 */
package com.amap.location.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.core.ProviderProtocol;
import com.amap.location.common.model.LocationRequest;
import com.amap.location.common.model.LocationResult;

public class OfflineProvider extends ContentProvider {

    private Context context;
    private OfflineManager manager;

    /**
     * Synchronized so that concurrent binder calls initialize the manager only once. If the app
     * already called init, init keeps the existing options and config.
     */
    private synchronized void initManager() {
        if (manager == null) {
            manager = OfflineManager.getInstance();
            manager.init(context, new OfflineOptions(), new FallbackConfig());
        }
    }

    @Override
    public boolean onCreate() {
        synchronized (this) {
            context = getContext().getApplicationContext();
            return true;
        }
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        initManager();
        if (!manager.isReady()) {
            // The success flag passed to buildCursor separates the two early exits: false when the
            // manager is disabled, true with no location when the arguments are too short.
            return ProviderProtocol.buildCursor(false, null);
        }
        // By position, the arguments are the package name, two request fields, a result and the
        // batch size. query ignores index 3.
        if (selectionArgs == null || selectionArgs.length < 5) {
            return ProviderProtocol.buildCursor(true, null);
        }
        String pkgName = selectionArgs[0];
        LocationRequest request = ProviderProtocol.parseRequest(selectionArgs[1], selectionArgs[2]);
        LocationResult localResult = null;
        int batchSize = 0;
        try {
            // A missing or non-numeric batch size leaves it at 0.
            batchSize = Integer.parseInt(selectionArgs[4]);
        } catch (Exception e) {
        }
        if (request != null) {
            localResult = manager.queryLocation(request, batchSize, false, pkgName);
        }
        return ProviderProtocol.buildCursor(true, localResult);
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        initManager();
        if (!manager.isReady()) {
            return 0;
        }
        if (selectionArgs == null || selectionArgs.length < 5) {
            // Returns 1 for any call made while ready, even when nothing is stored.
            // ProviderResolver.updateLocation treats only a return of exactly 1 as success.
            return 1;
        }

        String pkgName = selectionArgs[0];
        LocationRequest request = ProviderProtocol.parseRequest(selectionArgs[1], selectionArgs[2]);
        LocationResult result = ProviderProtocol.parseResult(selectionArgs[3]);
        if (request != null && result != null) {
            manager.uploadLocationTo(request, result, pkgName);
        }
        return 1;
    }
}
