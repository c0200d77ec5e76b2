/*
 * Keeps a clock offset in seconds between a time server and the device, so callers get
 * server-aligned time without a request each time. refresh fetches the server's "t" value on a
 * background thread and stores server seconds minus local seconds under "splitT" in the preference
 * file spName. getServerTime adds that stored offset to the current local seconds; before any
 * successful refresh the offset is 0 and local time is returned. The host is timeHost if set, else
 * the test or production host, chosen by the library's debug flag on each fetch.
 */
package com.sina.snbaselib;

import com.calridex.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问GW获取时间戳-->本地存储-->刷新时间戳，用以代替本地系统时间戳的方法
 */
public class ServerTimeUtil {

    /**
     * Preference file name under which the offset is kept with key "splitT".
     */
    public static final String spName = "ServerTimeUtilSP";

    /**
     * When set, the time is read from this host instead of the production or test one.
     */
    public static String timeHost;

    /**
     * ServerTimeUtil 获取服务器时间
     * * @return
     */
    public long getServerTime(){
        // Example: a stored offset of 10 with local time 995 s returns 1005 s; the result is in
        // seconds, not milliseconds.
        return (System.currentTimeMillis()/1000+SharedPreferenceUtils.getLong(spName, "splitT", 0));
    }

    /**
     * 刷新时间戳，异步方式
     */
    public void refresh() {
        com.sina.snbaselib.threadpool.Thread thread = new com.sina.snbaselib.threadpool.Thread(new Runnable() {
            @Override
            public void run() {
                // getServerUTC runs on the new thread, so the blocking request never runs on the
                // caller's thread.
                long serverUTC = getServerUTC();
                // A failed fetch keeps the stored offset.
                if (serverUTC <= 0) {
                    return;
                }
                // Server 1000 s and local 990 s store 10; the offset stays until the next
                // successful refresh.
                long splitTTemp = serverUTC - System.currentTimeMillis() / 1000;
                SharedPreferenceUtils.putLong(spName, "splitT", splitTTemp);
            }
        });
        thread.start();
    }

    private long getServerUTC() {
        String PRODEvnTimeUrl = "https://time-gw.example";
        String TESTEvnTimeUrl = "https://time-gw-alpha.example";
        String timeUrl = "";
        boolean isDebugMode = SNBaseLibManager.getInstance().debug();
        // "/time" is appended directly to timeHost, so it should carry the scheme and host with no
        // trailing slash.
        if (timeHost != null) {
            timeUrl = timeHost + "/time";
        } else if (isDebugMode){
            timeUrl = TESTEvnTimeUrl+"/time";
        }else{
            timeUrl = PRODEvnTimeUrl+"/time";
        }
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			url = new URL(timeUrl);
			conn = (HttpURLConnection)HttpInstrumentation.openConnection(url.openConnection());
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");  
			conn.setRequestProperty("Charset", "UTF-8");  
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.connect();  
			// A non-200 response skips parsing and falls through to return 0.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)  
			{
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(new String(line.getBytes(), "UTF-8"));
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				// "t" must be a number; a missing or non-numeric field throws JSONException and
				// yields 0.
				return jsonObject.getLong("t");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
        // 0 marks failure; refresh ignores any value at or below 0.
        return 0;
    }
}
