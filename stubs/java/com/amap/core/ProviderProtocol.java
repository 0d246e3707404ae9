package com.amap.core;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.amap.location.common.model.LocationRequest;
import com.amap.location.common.model.LocationResult;

/**
 * STAND-IN for AMap's offline provider protocol, the wire format between apps: the selection
 * arguments [package, cells, wifis, fix, batch size] and a one-row cursor (success, fix). A fix is
 * written "latitude,longitude,accuracy".
 */
public class ProviderProtocol {

    public static class QueryResult {
        public boolean success;
        public LocationResult location;
    }

    public static String[] buildSelectionArgs(String pkgName, LocationRequest request, LocationResult result, int batchSize) {
        return new String[]{pkgName, request == null ? "" : request.cells, request == null ? "" : request.wifis,
                formatResult(result), String.valueOf(batchSize)};
    }

    public static LocationRequest parseRequest(String cells, String wifis) {
        if ((cells == null || cells.isEmpty()) && (wifis == null || wifis.isEmpty())) {
            return null;
        }
        return new LocationRequest(cells, wifis);
    }

    public static LocationResult parseResult(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            String[] parts = text.split(",");
            return new LocationResult(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Float.parseFloat(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Cursor buildCursor(boolean success, LocationResult result) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"success", "result"});
        cursor.addRow(new Object[]{success ? 1 : 0, formatResult(result)});
        return cursor;
    }

    public static QueryResult parseQueryResult(Cursor cursor) {
        QueryResult result = new QueryResult();
        if (cursor != null && cursor.moveToFirst()) {
            result.location = parseResult(cursor.getString(cursor.getColumnIndex("result")));
            result.success = cursor.getInt(cursor.getColumnIndex("success")) == 1;
        }
        return result;
    }

    private static String formatResult(LocationResult result) {
        return result == null ? "" : result.latitude + "," + result.longitude + "," + result.accuracy;
    }
}
