// Stand-in for the AMap location SDK (a device service, not served here): a position with its
// address parts, or an error code and text when there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No location provider has a last known position. */
    public static final int ERROR_CODE_NO_LOCATION = 1;
    /** The app may not read the location. */
    public static final int ERROR_CODE_NO_PERMISSION = 2;

    private int errorCode;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String province = "";
    private String city = "";
    private String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo, String locationDetail) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = locationDetail;
    }

    void setAddress(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** Android's Geocoder gives no city or area code. */
    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
