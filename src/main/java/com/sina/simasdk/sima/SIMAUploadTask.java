/*
 * Uploads one batch of events on a background pool and reports back through onPostExecute.
 * doInBackground picks the URL, form-encodes the common parameters plus the compressed content,
 * posts it, and turns the reply into a pair of success flag and code. A reply carrying servertime
 * also recalibrates the global clock. Any throwable becomes {0, CODE_NO_RESPONSE}, and the
 * connection is disconnected on every path.
 */
package com.sina.simasdk.sima;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snlogman.slog.SlogThreadFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 上传一批日志。参数：[0] 未用，[1] 事件 JSON 数组，[2] hasExt，[3] appVer（可选）。
 * 以表单 POST 到日志服务器：公共参数各为一个字段，事件数组 gzip 后 Base64（NO_WRAP）放在 content 字段。
 * 服务器回 {"code":0,"servertime":毫秒}，code 为 0 即成功。监听在每条路径上恰好回调一次。
 */
public class SIMAUploadTask extends AsyncTask<String, Void, int[]> {
    /**
     * Two worker threads, so at most two uploads run at once among tasks started on this executor.
     */
    public static final Executor UPLOAD_THREAD_POOL_EXECUTOR =
            Executors.newFixedThreadPool(2, new SlogThreadFactory("simaUpload"));

    /** 没有上传地址或请求没有发出 */
    public static final int CODE_NO_RESPONSE = -1;
    /**
     * Result model passed to listeners, which compare against it with isCurrentResultModel.
     */
    private static final int RESULT_MODEL = 1;

    private OnSIMAUploadListener mListener;

    public static int getCurrentResultModel() {
        return RESULT_MODEL;
    }

    public static boolean isCurrentResultModel(int resultModel) {
        return resultModel == RESULT_MODEL;
    }

    public void setOnSIMAUploadListener(OnSIMAUploadListener listener) {
        mListener = listener;
    }

    /**
     * @return {1 成功 / 0 失败, 结果码（HTTP 非 200 时为 HTTP 状态码）}
     */
    @Override
    protected int[] doInBackground(String... args) {
        HttpURLConnection conn = null;
        try {
            SNLogGlobalPrams params = SNLogGlobalPrams.getInstance();
            String url = getUploadUrl(params);
            // With no configured URL the task ends before any network work.
            if (TextUtils.isEmpty(url)) {
                return new int[]{0, CODE_NO_RESPONSE};
            }
            // A non-null fourth argument overrides the global app version for this batch only.
            String appVer = args.length > 3 && args[3] != null ? args[3] : params.appver;
            // args[1] must be present and non-null. Otherwise buildBody throws, and the catch
            // below turns that into CODE_NO_RESPONSE.
            byte[] body = buildBody(params, args[1], args[2], appVer).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(params.connectTimeout);
            conn.setReadTimeout(params.readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (!TextUtils.isEmpty(params.useragent)) {
                conn.setRequestProperty("User-Agent", params.useragent);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int httpCode = conn.getResponseCode();
            // A non-200 status becomes the code, for example {0, 503}, and the body is not read.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                return new int[]{0, httpCode};
            }
            JSONObject result = new JSONObject(read(conn.getInputStream()));
            // A missing or zero servertime leaves the clock unchanged.
            long serverTime = result.optLong("servertime");
            if (serverTime > 0) {
                params.updateServerTime(serverTime);
            }
            // A missing code counts as -1, so a 200 reply without code fails. For example,
            // {"code":0} gives {1, 0} and {"code":2} gives {0, 2}.
            int code = result.optInt("code", CODE_NO_RESPONSE);
            return new int[]{code == 0 ? 1 : 0, code};
        } catch (Throwable e) {
            SinaLog.e("SIMA_SDK_LOG", e, "SIMAUploadTask upload failed");
            return new int[]{0, CODE_NO_RESPONSE};
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(int[] result) {
        // Without a listener the result is dropped.
        if (mListener != null) {
            mListener.onSIMAUpload(result[0] == 1, RESULT_MODEL, result[1]);
        }
    }

    /**
     * fullURL 优先，其次是开发服务器 host:port
     */
    private static String getUploadUrl(SNLogGlobalPrams params) {
        if (!TextUtils.isEmpty(params.fullURL)) {
            return params.fullURL;
        }
        if (!TextUtils.isEmpty(params.devLogServer)) {
            return (params.isHttps ? "https://" : "http://") + params.devLogServer + "/upload";
        }
        return null;
    }

    private static String buildBody(SNLogGlobalPrams params, String jsonLog, String hasExt, String appVer) throws Exception {
        // LinkedHashMap keeps insertion order, so the body always lists the fields in the order
        // written here.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("bip_pk", params.bip_pk);
        fields.put("bip_uk", params.bip_uk);
        fields.put("bip_appKey", params.bip_appKey);
        fields.put("from", params.from);
        fields.put("chwm", params.chwm);
        // A null value, including a null bip_ext, is sent as an empty field rather than left out.
        fields.put("bip_ext", params.bip_ext == null ? null : params.bip_ext.toString());
        fields.put("did", params.did);
        fields.put("deviceid", params.deviceid);
        fields.put("oaid", params.oaid);
        fields.put("unid", params.unid);
        fields.put("imei", params.imei);
        fields.put("mac", params.mac);
        fields.put("carrier", params.carrier);
        fields.put("useragent", params.useragent);
        fields.put("rp", params.rp);
        fields.put("appid", params.appid);
        fields.put("appver", appVer);
        fields.put("userIp", params.userIp);
        fields.put("platform", SNLogGlobalPrams.PLATFORM);
        fields.put("hasExt", hasExt);
        // content is the UTF-8 JSON, compressed and then Base64-encoded. The URL encoding below
        // then turns Base64's + / = into %2B %2F %3D.
        fields.put("content", new String(SNLogUtils.encryptBASE64(SNLogUtils.compress(jsonLog.getBytes("UTF-8"))), "UTF-8"));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys are appended as they are, and only the values are URL-encoded in UTF-8.
            body.append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        // Reads until end of stream in 1 KB chunks, then decodes the whole reply as UTF-8 at once,
        // so a multibyte character split across chunks stays intact.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public interface OnSIMAUploadListener {
        void onSIMAUpload(boolean success, int resultModel, int resultCode);
    }
}
