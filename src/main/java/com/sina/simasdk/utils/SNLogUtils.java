/*
 * Static helpers for the logging SDK that keep no state of their own: they read the app context
 * from SNPackageUtils and shared settings from the SNLogGlobalPrams singleton. They cover
 * foreground and top-activity checks through ActivityManager calls routed via PrivacyHook, Base64
 * and gzip conversions of payloads, simple file open, read and write, network state, picking
 * expired events by server time, a clock built on a saved base timestamp, and reporting deleted
 * events to a registered error-log callback. Many methods catch their own exceptions and return a
 * neutral value, while compress and uncompress pass IOException on to the caller.
 */
package com.sina.simasdk.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAClock;
import com.sina.snbaselib.log.SinaLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 工具类
 *
 */
public class SNLogUtils {

    /**
     * 判断应用是否处于前台
     *
     */

    public static boolean isAppOnForeground() {
        Context context = SNPackageUtils.getContext();
        if (context == null) {
            return false;
        }
        // Returns a list of application processes that are running on the device
        List<RunningAppProcessInfo> appProcesses = PrivacyHook.getRunningAppProcesses((ActivityManager) SNPackageUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        if (appProcesses == null) {
            return false;
        }
        String packageName = SNPackageUtils.getPackageName();
        Boolean isAppOnForeground = false;

        // Only the first process whose name equals the package name decides; if none matches, the
        // result stays false. Importance must be exactly IMPORTANCE_FOREGROUND, so a process that
        // is merely visible counts as not in the foreground.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName != null && appProcess.processName.equals(packageName)) {
                isAppOnForeground = (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                break;
            }
        }

        return isAppOnForeground;
    }

    public static boolean isTopActivity() {
        Context context = SNPackageUtils.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the front one. The result is true when its top activity class
        // name starts with this app's package name, e.g. package "a.b" and top activity
        // "a.b.ui.Main".
        List<ActivityManager.RunningTaskInfo> rti = PrivacyHook.getRunningTasks(mActivityManager,1);
        if (rti.size() > 0 && rti.get(0).topActivity != null) {
            String cmpNameTemp = rti.get(0).topActivity.getClassName();
            String pkgName = context.getPackageName();
            if (pkgName != null && cmpNameTemp != null && cmpNameTemp.startsWith(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static String encryptBASE64(String key) {
        // Null or empty gives null here, while the byte[] overloads hand such input back
        // unchanged.
        if (key == null || key.length() == 0) {
            return null;
        }
        try {
            byte[] keyByte = key.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output and ends it with a newline, unlike the byte[]
            // overloads, which use NO_WRAP; e.g. "ab" becomes "YWI=" followed by a newline.
            byte[] base64ByteArray = Base64.encode(keyByte, 0, keyByte.length, Base64.DEFAULT);
            return new String(base64ByteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptBASE64(byte[] key) {
        if (key == null || key.length == 0) {
            return key;
        }
        return Base64.encode(key, 0, key.length, Base64.NO_WRAP);
    }

    public static byte[] decryptBASE64(byte[] key) {
        if (key == null || key.length == 0) {
            return key;
        }
        // Expects unwrapped Base64 as produced by the byte[] encryptBASE64; Base64.decode throws
        // IllegalArgumentException on malformed input, and this method does not catch it.
        return Base64.decode(key, 0, key.length, Base64.NO_WRAP);
    }

    public static byte[] compress(byte[] input) throws IOException {
        if (input == null || input.length == 0) {
            // Null or empty input is returned as is rather than as an empty gzip stream, so
            // uncompress can take it back unchanged.
            return input;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(out);
        gzipOut.write(input);
        // Closing the gzip stream writes the remaining deflate data and the gzip trailer; reading
        // the buffer before the close would give truncated output.
        gzipOut.close();
        out.flush();
        byte[] bstring = out.toByteArray();
        out.close();
        return bstring;
    }

    public static byte[] uncompress(byte[] input) throws IOException {
        if (input == null || input.length == 0) {
            return input;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        // The GZIPInputStream constructor reads the gzip header, so input that is not gzip fails
        // here with an IOException passed to the caller.
        GZIPInputStream gzipIn = new GZIPInputStream(in);
        byte[] buffer = new byte[1024];
        int offset = -1;
        // Reads chunks of up to 1024 bytes until read returns -1 at the end of the stream.
        while ((offset = gzipIn.read(buffer)) > -1) {
            out.write(buffer, 0, offset);
        }
        byte[] uncompressed = out.toByteArray();

        gzipIn.close();
        out.flush();
        out.close();
        return uncompressed;
    }

    public static File openFile(String name) {
        File file = null;
        try {
            int slidx = name.lastIndexOf(File.separator);
            // Parent directories are created only when a separator appears after index 0, e.g.
            // "logs/a.txt" creates "logs"; a bare name or "/a.txt" is used as is. The file itself
            // is not created, and null is returned when the directory cannot be made or name is
            // null.
            if (slidx > 0) {
                String path = name.substring(0, slidx);
                File dir = new File(path);
                if (dir.mkdirs() || dir.isDirectory()) {
                    file = new File(name);
                }
            } else {
                file = new File(name);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return file;
    }

    public static String readStringFromFile(File file, String newLine) {
        String str = "";
        if (file != null && file.exists()) {
            try {
                FileInputStream stream = new FileInputStream(file);
                InputStreamReader sReader = new InputStreamReader(stream);
                BufferedReader bReader = new BufferedReader(sReader);
                StringBuilder builder = new StringBuilder("");
                try {
                    String tempString = null;
                    boolean isFirstLine = true;
                    // Lines are joined with newLine between them and no trailing separator, so the
                    // original line endings are replaced; e.g. lines "a" and "b" with "," give
                    // "a,b". Reading uses the default charset, and on a read error the empty
                    // string is returned, not the partial text.
                    while ((tempString = bReader.readLine()) != null) {
                        if (isFirstLine) {
                            isFirstLine = false;
                        } else {
                            builder.append(newLine);
                        }
                        builder.append(tempString);
                    }
                    str = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static boolean writeStringToFile(File file, String str) {
        if (file == null) {
            return false;
        } else {
            boolean bOk = false;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates, so an existing file is overwritten, not appended;
                // the text is encoded in the default charset, and a null str fails inside the try
                // and yields false.
                FileOutputStream fStream = new FileOutputStream(file);
                try {
                    fStream.write(str.getBytes());
                    bOk = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bOk;
        }
    }

    /**
     * 判断当前网络是否可用
     *
     */
    public static boolean isNetworkAvailable(){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) SNPackageUtils.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From API 21 only the active network is checked; when it is missing or not
                // connected, control falls through to the final false. Older versions accept any
                // network in the CONNECTED state.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo netInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
                    if (netInfo != null && netInfo.isConnected()) {
                        return true;
                    }
                }else {
                    NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
                    if (net_info != null && net_info.length > 0) {
                        for (int i = 0; i < net_info.length; i++) {
                            if (net_info[i]!=null) {
                                if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            }
        } catch (Exception err) {
            SinaLog.e("isNetworkAvailable error !!! " + err.getMessage());
            return false;
        }
        return false;
    }


    public static String getNetType() {
        String strNetworkType = "unknown";

        try {
            ConnectivityManager manager = (ConnectivityManager) SNPackageUtils.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = PrivacyHook.getActiveNetworkInfo(manager);
            if (wifiNetworkInfo != null) {
                int nNetworkType = wifiNetworkInfo.getType();
                // Only TYPE_MOBILE and TYPE_WIFI are named; any other type, no active network, or
                // an exception leaves "unknown".
                switch (nNetworkType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        strNetworkType = "mobile";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        strNetworkType = "wifi";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("sima: ", "getNetType: error " + e.getMessage());
        }
        return strNetworkType;

    }

    /**
     * 获取过期事件
     *
     */
    public static List<SNBaseEvent> getExpireEvents(List<SNBaseEvent> futureList, long duration) {
        List<SNBaseEvent> result = new ArrayList<>();
        try {
            if (futureList != null && !futureList.isEmpty()) {
                for (Iterator iterator = futureList.iterator(); iterator.hasNext(); ) {
                    // Each element is cast to SIMABaseEvent; an element of another type throws, is
                    // caught, and the events gathered up to that point are returned.
                    SIMABaseEvent eventItem = (SIMABaseEvent) iterator.next();
                    // Expired means strictly older than duration, in the units of getServerTime
                    // and getTimestamp; e.g. server time 10,000, timestamp 4,000, duration 5,000
                    // gives 6,000 > 5,000, so the event is added. The input list is only read,
                    // never changed.
                    if (SIMAClock.getServerTime() - eventItem.getTimestamp() > duration) {
                        result.add(eventItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getCurrentTime() {
        // Advances baseTimestamp by the monotonic time passed since baseElapsedRealtime, so
        // wall-clock changes after the base was set do not affect it; e.g. base 1,000,000, base
        // elapsed 50,000 and elapsed now 80,000 give 1,030,000.
        return SNLogGlobalPrams.getInstance().baseTimestamp + (SystemClock.elapsedRealtime() - SNLogGlobalPrams.getInstance().baseElapsedRealtime);
    }

    public static void callBackDeleteCodeLog(int deleteType, int deleteReason, List<SNBaseEvent> eventList) {
        if (eventList == null || eventList.size() == 0) {
            return;
        }
        // Nothing is sent for an empty list or when no error-log callback is registered; an
        // exception thrown while building the map or by the callback is caught and only printed.
        if (SNLogGlobalPrams.getInstance().getErrorLogCallback() != null) {
            try {
                Map map = new HashMap();
                map.put("type", "delete");
                map.put("deleteType", deleteType);
                map.put("deleteReason", deleteReason);
                map.put("deleteEvent", eventList);
                map.put("logReason", "回调删除日志上报");
                SNLogGlobalPrams.getInstance().getErrorLogCallback().onDeleteLogReport("sendDeleteCodeLog", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
