/*
 * Static connectivity queries. Each one gets its context from SNBaseLibManager and returns false
 * or an empty string when no context has been set. Three checks read the active network through
 * PrivacyHook and differ only in the network type they require. isWifi instead asks for the Wi-Fi
 * network directly and needs the network-state permission, while hasNetwork scans every network.
 * userProxy and getApnName both read the preferred APN row from the telephony provider; userProxy
 * also installs a proxy route on the given HttpClient and returns a Basic auth suffix.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.snbaselib.base.Base64;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Network utils.
 */
public class NetworkUtil {
    /**
     * Both userProxy and getApnName query this URI and read only the first row.
     */
    private static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * True only when an active network exists and is both available and connected; a missing
     * context, service or active network each gives false.
     */
    public static boolean isNetworkAvailable() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // The active network comes from PrivacyHook, with the manager passed in; null is treated
        // as no active network.
        NetworkInfo activeNetworkInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }

    /**
     * 返回WiFi连接状态
     */
    public static boolean isWiFiConnected() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
        // Same checks as isNetworkAvailable plus type TYPE_WIFI, so an active mobile network gives
        // false.
        return activeInfo != null
                && activeInfo.isAvailable()
                && activeInfo.isConnected()
                && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 返回数据网络连接状态
     */
    public static boolean isMobileConnected() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
        // Mirrors isWiFiConnected with TYPE_MOBILE, so both are false when the active network has
        // another type such as TYPE_ETHERNET.
        return networkInfo != null
                && networkInfo.isAvailable()
                && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns the auth text to send with requests. It is empty on Wi-Fi, without a context, or
     * when the APN row has no user. DEFAULT_PROXY is set on httpClient only when a non-blank host
     * is found, so the client must be non-null in that case.
     */
    public static String userProxy(final HttpClient httpClient) {
        // check wifi
        if (isWifi()) {
            return "";
        }

        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return "";
        }

        String host = null;
        String auth = "";
        Cursor c = null;
        // Any exception from the query is swallowed and leaves c null, so the method falls through
        // to the system default proxy host.
        try {
            c = context.getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null,
                    null);
        } catch (Exception e) {
        }

        if (c != null) {
            if (c.moveToFirst()) {
                String user;
                String password;
                int mmsProxyColumnIndex = c.getColumnIndex("proxy");
                // Host and credentials are read only when the row has a proxy column; otherwise
                // host stays null and auth stays empty.
                if (-1 != mmsProxyColumnIndex) {
                    host = c.getString(mmsProxyColumnIndex);
                    user = c.getString(c.getColumnIndex("user"));
                    password = c.getString(c.getColumnIndex("password"));
                    // A null or empty user produces no auth, even when a password is set.
                    if (null != user) {
                        if (!user.equals("")) {
                            // The text "user:password" is encoded. For user "u" with a null
                            // password, the text becomes "u:".
                            auth = " Basic "
                                    + String.valueOf(Base64.encode((user + ":" + (password == null ? "" : password))
                                    .getBytes()));
                        }
                    }
                }
            }
            // Every non-null cursor is closed, whether or not a row was read.
            c.close();
        }
        // A null host (no cursor, no row or no proxy column) falls back to the system default. An
        // empty string from the APN row does not fall back here and is rejected by the blank check
        // below.
        if (host == null) {
            host = Proxy.getDefaultHost();
        }

        if (host != null && host.trim().length() > 0) {
            String url = host;
            // The port always comes from the system default, never from the APN row. A
            // non-positive value becomes 80, so APN proxy host h with no default port gives h:80.
            int port = Proxy.getDefaultPort() > 0 ? Proxy.getDefaultPort() : 80;
            HttpHost proxy = new HttpHost(url, port);
            httpClient.getParams().setParameter(
                    ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        return auth;
    }

    /**
     * Returns the trimmed, lower-case APN name. It returns "N/A" when the query fails or has no
     * rows, and "" when there is no context or the name is null or empty.
     */
    public static String getApnName() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String result = "";
        Cursor c = null;
        try {
            // 读取网络连接使用的接入点信息
            c = context.getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null,
                    null);
        } catch (Exception e) {
        }
        if (c == null) {
            return "N/A";
        }

        // The result of moveToFirst is ignored; isAfterLast then detects an empty cursor.
        c.moveToFirst();
        if (c.isAfterLast()) {
            result = "N/A";
        } else {
            String apnName = c.getString(c.getColumnIndex("name"));
            if (null != apnName) {
                if (!apnName.equals("")) {
                    // For example, the name " CMNET " becomes "cmnet".
                    result = apnName.trim().toLowerCase();
                }
            }
        }
        c.close();
        return result;
    }

    /**
     * This checks the Wi-Fi network whether or not it is the active one, and connecting counts as
     * true. Without ACCESS_NETWORK_STATE it always returns false.
     */
    public static boolean isWifi() {
        NetworkInfo activeNetworkInfo = null;
        Context context = SNBaseLibManager.getInstance().getContext();
        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (PermissionUtil.hasPermissions(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (null != connectivityManager) {
                    // Asks for the Wi-Fi network by type, whichever network is active. Unlike
                    // isWiFiConnected, Wi-Fi that is up alongside an active mobile network still
                    // counts.
                    activeNetworkInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                }
            }
        }

        return null != activeNetworkInfo ? activeNetworkInfo
                .isConnectedOrConnecting() : false;
    }

    /**
     * True if any network from getAllNetworkInfo is connected or connecting, so unlike
     * isNetworkAvailable it needs no active, fully connected network; a null array gives false.
     */
    public static boolean hasNetwork() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] networks = connectivityManager
                .getAllNetworkInfo();

        if (networks != null) {
            for (NetworkInfo networkInfo : networks) {
                if (networkInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }
}
