/*
 * Keeps cityName, Py_Ordr_No, MrchCd, chargeFlag and errorMessage in one shared instance, so
 * values set in one screen can be read in another. Every field starts null and holds the last
 * value set.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

public class PayDataCenter {

    public static PayDataCenter dataCenter;

    public String cityName;

    public String Py_Ordr_No;

    public String MrchCd;

    public String chargeFlag;

    public String errorMessage;

    /**
     * Creates the instance on the first call without synchronization; later calls return the same
     * object.
     */
    public static PayDataCenter getInstance() {
        if (dataCenter == null) {
            dataCenter = new PayDataCenter();
        }
        return dataCenter;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setPy_Ordr_No(String py_Ordr_No) {
        Py_Ordr_No = py_Ordr_No;
    }

    public String getPy_Ordr_No() {
        return Py_Ordr_No;
    }

    public void setMrchCd(String mrchCd) {
        MrchCd = mrchCd;
    }

    public String getMrchCd() {
        return MrchCd;
    }

    public void setChargeFlag(String chargeFlag) {
        this.chargeFlag = chargeFlag;
    }

    public String getChargeFlag() {
        return chargeFlag;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
