// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a device fix in the requested coordinate type, with its address.
package com.baidu.location;

import android.location.Address;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String time;
    private final Address address;

    BDLocation(double latitude, double longitude, long time, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    /** The whole address line, or null when no address was asked for or found. */
    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }
}
