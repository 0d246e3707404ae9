package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * STAND-IN for AMap's location client (AMap's SDK needs its servers and a key): the fix is the
 * device's newest known location from Android's LocationManager (GPS only in Device_Sensors
 * mode), the address comes from Android's Geocoder; answers go to the listener on the main
 * thread, once or every interval until stopLocation.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Thread(this::locate).start();
    }

    public void stopLocation() {
        started = false;
    }

    /**
     * Unlike AMap's client, which locates through its own service, this only takes the newest last
     * known location from Android's providers. Any exception leaves the failure code.
     */
    private void locate() {
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                        && !LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                fix = new AMapLocation(newest);
                if (option.isNeedAddress() && Geocoder.isPresent()) {
                    // The address comes from Android's Geocoder rather than from AMap's servers,
                    // and only its first line is kept.
                    List<Address> found = new Geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                        fix.setAddress(found.get(0).getAddressLine(0));
                    }
                }
            }
        } catch (Exception e) {
            // SecurityException without the location permission, IOException from the geocoder
        }
        AMapLocation answer = fix;
        mainHandler.post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(answer);
            }
            if (started && !option.isOnceLocation()) {
                mainHandler.postDelayed(() -> new Thread(this::locate).start(), option.getInterval());
            }
        });
    }
}
