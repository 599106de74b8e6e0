// Stand-in for the Baidu location SDK's client options (com.baidu.location.LocationClientOption): the settings the client reads.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    /** High accuracy, the only mode asked for: the client listens to every enabled provider. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between deliveries; below 1000 the client delivers once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
