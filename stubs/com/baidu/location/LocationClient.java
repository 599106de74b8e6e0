// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient; shrunk to g.b.c.f_2 in the app): fed by Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener, Runnable {

    private final Context context;
    private final LocationManager manager;
    /** Finds the address of a fix when the option asks for one. */
    public final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private Location last;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        // Fixes come only from the Android providers enabled at start, each asked for every update
        // with no time or distance limit, whereas the Baidu SDK locates through its own service;
        // so a provider enabled later, or a missing location permission, leaves this client
        // without fixes.
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
        handler.postDelayed(this, Math.max(option.scanSpan, 1000));
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(this);
        manager.removeUpdates(this);
    }

    /** Each scan span hands the latest fix to the listeners; a span below 1000 ms delivers once. */
    @Override
    public void run() {
        if (!started) return;
        if (last != null) {
            BDLocation location = convert(last);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
        if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        else if (last == null) handler.postDelayed(this, 1000);
    }

    private BDLocation convert(Location fix) {
        double lat = fix.getLatitude(), lng = fix.getLongitude();
        // Only gcj02 is shifted here: any other coordinate type, such as bd09ll, which the Baidu
        // SDK turns into its own BD-09 coordinates, comes back as the raw WGS-84 fix, and fixes
        // outside the rough box around China are never shifted.
        if ("gcj02".equalsIgnoreCase(option.coorType) && lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            // WGS-84 to GCJ-02, the offset the Chinese survey datum requires
            double a = 6378245.0, ee = 0.00669342162296594323;
            double x = lng - 105.0, y = lat - 35.0;
            double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                    + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                    + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                    + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
            double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                    + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                    + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                    + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
            double rad = lat / 180.0 * Math.PI;
            double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
            double sqrtMagic = Math.sqrt(magic);
            lat += (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            lng += (dLng * 180.0) / (a / sqrtMagic * Math.cos(rad) * Math.PI);
        }
        Address address = null;
        if (option.needAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = found.get(0);
            } catch (Exception e) {
                // no geocoder or no network: the fix goes without an address
            }
        }
        return new BDLocation(lat, lng, fix.getTime(), address);
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) { }

    public void onProviderEnabled(String provider) { }

    public void onProviderDisabled(String provider) { }
}
