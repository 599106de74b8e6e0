/*
 * Gathers device, network, SIM, location and app details into a DeviceInfoResult for the caller.
 * getDeviceInfoResult calls each getter in turn, and most getters catch their own exceptions and
 * fall back to "". Telephony-based values are read only after READ_PHONE_STATE is confirmed
 * through checkPermission. Location comes from LocationUtil's static coordinates, which must be
 * set before the call to be non-empty. A separate getDeviceUUID keeps a random id in shared
 * preferences, so it stays the same across calls once stored.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import android.support.v4.content.ContextCompat;

import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {


    /**
     * Holds the result of the most recent getDeviceInfoResult call; each call replaces it with a
     * new object.
     */
    public static DeviceInfoResult deviceInfoResult = new DeviceInfoResult();

    /**
     * Written into deviceSystem for every result.
     */
    public static final String system = "Android";


    public static DeviceInfoResult getDeviceInfoResult(Context context) {
        try {
            // The new object is assigned before filling, so if an uncaught exception occurs midway
            // the partly filled result is still stored and returned.
            deviceInfoResult = new DeviceInfoResult();
            deviceInfoResult.longitude = String.valueOf(LocationUtil.longitude);
            deviceInfoResult.latitude = String.valueOf(LocationUtil.latitude);
            deviceInfoResult.reverseGeocode = getReverseGeocode(context);
            deviceInfoResult.deviceBrand = getDeviceBrand();
            deviceInfoResult.deviceSystem = system;
            deviceInfoResult.deviceName = getDeviceName();
            deviceInfoResult.deviceModel = getModel();
            deviceInfoResult.deviceManufacturer = getManufacturer();
            deviceInfoResult.cpuModel = getCpuAbi();
            deviceInfoResult.systemVersion = getSystemVersion();
            deviceInfoResult.physicalAddress = NetUtil.getMacAddress(context);
            deviceInfoResult.diskSerialNum = getSerial(context);
            deviceInfoResult.imei = getIMEI(context);
            // deviceIdentyNo reuses the IMEI value, including its ANDROID_ID fallback or "".
            deviceInfoResult.deviceIdentyNo = deviceInfoResult.imei;
            deviceInfoResult.devicePhone = getPhoneNumber(context);
            deviceInfoResult.countryCode = getCountryCode(context);
            deviceInfoResult.srcIp = NetUtil.getLocalIpAddress(context);
            deviceInfoResult.isp = getNetworkOperator(context);
            deviceInfoResult.networkCode = getMNC(context);
            // deviceIdent comes from MacAddressUtil, while physicalAddress above comes from
            // NetUtil, so the two may be read differently.
            deviceInfoResult.deviceIdent = MacAddressUtil.getMacAddress(context);
            deviceInfoResult.srcAppName = getAppName(context);
            deviceInfoResult.srcAppVersion = getAppVersionName(context);
        } catch (Exception e) {
        }
        return deviceInfoResult;
    }

    /**
     * Checks through the application context; returns true only for PERMISSION_GRANTED.
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getReverseGeocode(Context context) {
        // A coordinate of exactly 0 counts as no location, so no Geocoder lookup is made; for
        // example latitude 0 with longitude 120 returns "".
        if (LocationUtil.latitude == 0 || LocationUtil.longitude == 0) {
            return "";
        }
        String returnAddress = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address; only its first line is returned, and a failed lookup
            // or an empty list yields "".
            List<Address> listAddress = geocoder.getFromLocation(LocationUtil.latitude, LocationUtil.longitude, 1);
            if (!ListUtil.isNullOrEmpty(listAddress)) {
                Address address = listAddress.get(0);
                returnAddress = address.getAddressLine(0);
            }
        } catch (Exception e) {
        }
        return returnAddress;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 获取设备厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * cpu指令集
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取Android系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 磁盘序列号
     */
    @SuppressLint("HardwareIds")
    public static String getSerial(Context context) {
        String serialv = "";
        try {
            // From API 26 the serial needs READ_PHONE_STATE and comes from Build.getSerial();
            // older versions read the Build.SERIAL field with no permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }
                serialv = Build.getSerial();
            } else {
                serialv = Build.SERIAL;
            }
            if (StringUtil.isEmpty(serialv)) {
                serialv = "";
            }
        } catch (Exception e) {
        }
        return serialv;
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception in this method, including one from this call, leaves imei as "".
            imei = telephonyManager.getDeviceId();
            if (!StringUtil.isEmpty(imei)) {
                return imei;
            }
            // Falls back to the value stored under the ANDROID_ID key when no device id is
            // returned, and normalizes a null or empty result to "".
            imei = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (StringUtil.isEmpty(imei)) {
                imei = "";
            }
        } catch (Exception e) {
            imei = "";
        }
        return imei;
    }

    /**
     * 手机号码
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The line number can be null or empty when the SIM does not expose it; both become
            // "".
            phoneNumber = telephonyManager.getLine1Number();
            if (StringUtil.isEmpty(phoneNumber)) {
                phoneNumber = "";
            }
        } catch (Exception e) {

        }
        return phoneNumber;
    }

    /**
     * 国家代码
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike the other telephony getters, this result is returned as given, without
            // normalizing empty values.
            countryCode = telManager.getSimCountryIso();
        } catch (Exception e) {

        }
        return countryCode;
    }

    /**
     * 运营商代码（MCC+MNC）
     */
    @SuppressLint("HardwareIds")
    public static String getNetworkOperator(Context context) {
        String networkOperator = "";
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the operator's combined country and network code as one string, or "" when
            // it is unavailable.
            networkOperator = telephonyManager.getNetworkOperator();
            if (StringUtil.isEmpty(networkOperator)) {
                networkOperator = "";
            }
        } catch (Exception e) {

        }
        return networkOperator;
    }

    /**
     * 运营商编码
     */
    @SuppressLint("HardwareIds")
    public static String getMNC(Context context) {
        String MNC = "";
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String info = telephonyManager.getSubscriberId();
            if (StringUtil.isEmpty(info)) {
                return "";
            }
            // Ids shorter than 2 characters are returned whole. Ids of 2 to 4 characters make the
            // substring below throw, and the catch leaves MNC as "".
            if (info.length() < 2) {
                return info;
            }
            // Keeps the two characters after the three-digit country code. For example, an id
            // starting "46001..." gives "01".
            MNC = info.substring(3, 5);
        } catch (Exception e) {

        }
        return MNC;
    }

    /**
     * 应用名
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // String.valueOf turns the CharSequence label into a String; any failure gives "".
            appName = String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            appName = "";
        }
        return appName;
    }

    /**
     * 应用版本号
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // Flags 0 asks for basic package info only; versionName is returned as stored.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            appVersionName = "";
        }

        return appVersionName;
    }


    public static String getDeviceUUID() {
        // A stored non-empty id is reused, so repeated calls return the same UUID once it is
        // saved.
        String uuid = SharedPreferencesUtil.getInstance().get("pref_device_uuid","");
        if(!StringUtil.isEmpty(uuid)){
            return uuid;
        }
        // On first use, a random UUID is generated and saved under the same key before returning.
        String randomUUID = UUID.randomUUID().toString();
        SharedPreferencesUtil.getInstance().put("pref_device_uuid",randomUUID);
        return randomUUID;
    }


}
