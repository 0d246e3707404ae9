/*
 * Finds a content provider in another package from an ordered list of authorities and forwards
 * location queries and uploads to it. The list comes from the config's provider names or, failing
 * that, the options' authorities. The head of the list is the current candidate and is resolved
 * into provider. Any failure drops the head and moves on, so the list only shrinks until
 * reloadProviders refills it. Callers pass their own package name so that a provider belonging to
 * that package is never used.
 */
package com.amap.location.offline;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.amap.core.ProviderProtocol;
import com.amap.location.common.model.LocationRequest;
import com.amap.location.common.model.LocationResult;

import java.util.LinkedList;
import java.util.List;

public class ProviderResolver {

    private Context context;
    private OfflineConfig config;
    private List<String> providerNames = new LinkedList<String>();
    /**
     * Cached resolution of the list head. Null means the next findProvider call must resolve
     * again.
     */
    private ProviderInfo provider;
    /**
     * avoid creating frequently
     */
    private ContentValues values = new ContentValues();

    public ProviderResolver(Context context, OfflineOptions options,
                            OfflineConfig config) {
        this.context = context;
        this.config = config;
        this.loadProviderNames(options, config);
    }

    /**
     * Forgets the cached provider and removes the head name, which is the name it was resolved
     * from.
     */
    private void skipProvider() {
        provider = null;
        if (!providerNames.isEmpty()) {
            providerNames.remove(0);
        }
    }

    private void loadProviderNames(OfflineOptions options, OfflineConfig config) {
        providerNames.clear();
        // Config names win outright, and options are used only when the config returns null. An
        // empty array from config therefore gives an empty list.
        if (null != config && null != config.getProviderNames()) {
            for (String name : config.getProviderNames()) {
                providerNames.add(name);
            }
        } else if (null != options && null != options.providerAuthorities) {
            for (String name : options.providerAuthorities) {
                providerNames.add(name);
            }
        }
    }

    public ProviderProtocol.QueryResult queryProvider(LocationRequest request, int batchSize, String pkgName) {
        // Each pass tries the current provider. An exception, a null result or an unsuccessful one
        // drops that provider and the loop tries the next. For example, with names A and B where A
        // fails, B is queried and A is gone for good.
        while (findProvider(pkgName)) {
            Cursor cursor = null;
            ProviderProtocol.QueryResult result = null;
            try {
                Uri uri = Uri.parse("content://" + provider.authority);
                // pkgName, request, result, batchSize
                String [] pars = ProviderProtocol.buildSelectionArgs(pkgName, request, null, batchSize);
                cursor = context.getContentResolver().query(uri, null, null, pars, null);
                result = ProviderProtocol.parseQueryResult(cursor);
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (result != null && result.success) {
                return result;
            }
            skipProvider();
        }
        // Returned when the list is exhausted. An object rather than null, so callers can read
        // success without a null check.
        return new ProviderProtocol.QueryResult();
    }

    public void reloadProviders(OfflineOptions options) {
        loadProviderNames(options, config);
    }

    public boolean updateLocation(LocationRequest request, LocationResult result, String pkgName) {
        if (findProvider(pkgName)) {
            boolean isSuccess = false;
            try {
                Uri uri = Uri.parse("content://" + provider.authority);
                String [] pars = ProviderProtocol.buildSelectionArgs(pkgName, request, result, 0);
                int count = context.getContentResolver().update(uri, values, null, pars);
                // Only a count of exactly 1 counts as success. OfflineProvider.update returns 1
                // whenever it is ready and 0 otherwise.
                isSuccess = count == 1;
            } catch (Exception e) {
            }
            if (isSuccess) {
                return true;
            }
            skipProvider();
            // Each failure removes one name, so recursion depth is bounded by the number of names
            // remaining.
            return updateLocation(request, result, pkgName);
        }
        return false;
    }

    public boolean findProvider(String pkgName) {
        if (provider != null) {
            // A cached provider owned by the calling package is dropped, so a request relayed from
            // that package is not sent back to it.
            if (pkgName != null && pkgName.equals(provider.packageName)) {
                skipProvider();
            } else {
                return true;
            }
        }
        // Names that fail to resolve, throw, or belong to pkgName are removed as the loop
        // advances. A match returns before its removal, which leaves it at the head for
        // skipProvider.
        for (; !providerNames.isEmpty(); providerNames.remove(0)) {
            String providerName = providerNames.get(0);
            try {
                ProviderInfo temp = context.getPackageManager().resolveContentProvider(providerName, 0);
                // A null pkgName accepts any resolved provider.
                if (temp != null && (pkgName == null || !pkgName.equals(temp.packageName))) {
                    provider = temp;
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

}
