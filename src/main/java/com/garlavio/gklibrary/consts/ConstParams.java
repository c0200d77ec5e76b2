/*
 * Holds string constants only: three HTTP header names and the parameter keys for location, device
 * identifier and user ids, read directly by callers.
 */
package com.garlavio.gklibrary.consts;

/**
 * 常量参数存放处
 *
 */

public class ConstParams {


    /**
     * UA，XUA，REFERER
     */
    public static final String HEADER_PARAM_UA = "User-Agent";
    /**
     * This is a separate header name from the standard one above, so both can be sent on one
     * request without either replacing the other.
     */
    public static final String HEADER_PARAM_XUA = "X-User-Agent";
    public static final String HEADER_PARAM_REFERER = "Referer";


    /**
     * 地理位置经纬度
     */
    public static final String PARAM_KEY_LAT = "lat"; // 纬度
    public static final String PARAM_KEY_LON = "lon"; // 经度
    public static final String PARAM_KEY_CITY = "city"; // 城市

    /**
     * 设备标识
     */
    public static final String PARAM_KEY_IMEI = "imei";

    /**
     * 微博用户id
     */
    public static final String PARAM_KEY_WEIBO_UID = "weiboUid";
    /**
     * 鉴权用微博用户id
     */
    public static final String PARAM_KEY_AUTH_UID = "authUid";

}
