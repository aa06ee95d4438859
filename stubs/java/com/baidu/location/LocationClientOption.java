// Stand-in for Baidu location's com.baidu.location.LocationClientOption (SDK not served), written from this
// app's callers: the request settings. openGps lets the GPS provider be asked, isNeedAddress adds the city;
// the others are kept but change nothing here.
package com.baidu.location;

public class LocationClientOption {
    public String coorType;
    public int scanSpan;
    public boolean openGps;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    /**
     * Ignored. Baidu's client drops simulated GPS fixes while this is false.
     */
    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
