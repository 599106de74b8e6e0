/*
 * Fills the static latitude and longitude from the first enabled provider that has a last known
 * fix. Callers read the fields after the call, and the fields keep their old values when
 * permission or a fix is missing.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of any provider, when location permission is granted; 0 otherwise.
 */
public class LocationUtil {
    /**
     * Static doubles start at 0, and a call that finds nothing leaves the previous values in
     * place.
     */
    public static double latitude;
    public static double longitude;

    public static void getLocation(Context context) {
        // Either fine or coarse permission is enough; the method returns early only when both are
        // denied.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
        }
    }
}
