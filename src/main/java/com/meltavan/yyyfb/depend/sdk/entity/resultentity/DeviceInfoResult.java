/*
 * Plain holder of device and network details. Every field is a String, including the coordinates,
 * hardware identifiers, carrier, source IP and the source app's name and version.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class DeviceInfoResult {
    public String longitude;
    public String latitude;
    public String reverseGeocode;
    public String deviceBrand;
    public String deviceSystem;
    public String deviceName;
    public String deviceModel;
    public String deviceManufacturer;
    public String cpuModel;
    public String systemVersion;
    public String physicalAddress;
    public String diskSerialNum;
    public String imei;
    public String deviceIdentyNo;
    public String devicePhone;
    public String countryCode;
    public String srcIp;
    public String isp;
    public String networkCode;
    public String deviceIdent;
    public String srcAppName;
    public String srcAppVersion;
}
