/*
 * Checks whether runtime permissions are granted through ActivityCompat.checkSelfPermission, and
 * declares a listener and requester pair that can each be linked to the other.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public interface PermissionListener {

        void onGranted();

        void onDenied();

        void setListener(PermissionRequester requester);
    }

    public interface PermissionRequester {

        void setListener(PermissionListener listener);

        void request();

        void cancel();
    }

    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.app.ActivityCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        // Stops at the first permission that is not granted; with no permissions passed it returns
        // true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission))
                return false;
        }
        return true;
    }



}
