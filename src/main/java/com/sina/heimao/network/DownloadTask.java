/*
 * Downloads a URL in the background with OkHttp into a local file, writing to a sibling ".tmp"
 * file and renaming it onto the target once the body is read. start builds a client and enqueues
 * the call, and the body is copied on OkHttp's callback thread. Each listener notification is
 * posted through a main-looper Handler, so the listener runs on the UI thread. The call field lets
 * cancel abort a started download; before start, cancel does nothing.
 */
package com.sina.heimao.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.snbaselib.FileUtils;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    private String url;
    private Context context;
    private String localFilePath;
    private DownloadListener downloadListener;
    /**
     * Bound to the main looper so results produced on OkHttp's worker thread reach the listener on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until start reaches newCall; each start replaces it, so cancel only reaches the most
     * recent call.
     */
    public Call call;

    public DownloadTask(Context context, String url, String localFilePath) {
        this.context = context;
        this.url = url;
        this.localFilePath = localFilePath;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Every method is called on the main thread; onProgressUpdate gets the ratio of bytes written
     * to the declared content length, not a 0–100 value.
     */
    public interface DownloadListener {
        void onSuccess();

        void onFail(Exception e);

        void onProgressUpdate(float percent);
    }

    /**
     * A failure while building the request, such as a URL that Request.Builder rejects, is caught
     * below and reported through onFail rather than thrown to the caller.
     */
    public void start() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request request = OkHttp3Instrumentation.build(new Request.Builder().url(url).get());
            call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors arrive here, and OkHttp also reports a call cancelled
                    // before its response through this method.
                    invokeOnFail(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        // isSuccessful covers codes 200–299; a 404, for example, goes to the else
                        // branch as an IOException reading "HTTP 404".
                        if (response.isSuccessful()) {
                            File dest = new File(localFilePath);
                            // The old file is removed once a successful response arrives, so if
                            // reading the body then fails, no file remains at localFilePath.
                            if (dest.isFile() && dest.exists()) {// 删除原文件
                                Log.d("bobo", "DownloadTask dest.delete()=" + dest.delete());
                            }

                            // Writing to a temporary name means localFilePath only gets content
                            // through the rename, after the whole body has been written.
                            File tmpFile = new File(localFilePath + ".tmp");// 临时文件
                            if (tmpFile.isFile() && tmpFile.exists()) {// 删除同名临时文件
                                tmpFile.delete();
                            }

                            // Creates or truncates the file; if the parent directory is missing
                            // this throws, and the catch below reports it through onFail.
                            outputStream = new FileOutputStream(tmpFile);
                            final ResponseBody body = response.body();
                            // With a null body nothing is written, yet the empty temporary file is
                            // still renamed and success is reported.
                            if (body != null) {
                                long length = body.contentLength();
                                // Progress needs a known positive length. With length 65536, after
                                // 16384 bytes the listener gets 0.25. A body of unknown length
                                // (-1, e.g. chunked) is written without progress.
                                long sum = 0;
                                inputStream = body.byteStream();
                                // A read may return fewer than 8192 bytes, and progress is posted
                                // once per read, so a large file queues many main-thread posts.
                                byte[] data = new byte[8192];
                                int len;
                                while ((len = inputStream.read(data)) != -1) {
                                    outputStream.write(data, 0, len);
                                    sum += len;
                                    if (length > 0) {
                                        invokeOnProgressUpdate(sum * 1.0f / length);
                                    }
                                }
                                outputStream.flush();
                            }
                            boolean renameTo = tmpFile.renameTo(dest);//重命名
                            Log.d("bobo", "DownloadTask tmpFile.renameTo=" + renameTo);
                            invokeOnSuccess();
                        } else {
                            invokeOnFail(new IOException("HTTP " + response.code()));
                        }
                    } catch (Exception e) {
                        invokeOnFail(e);
                    } finally {
                        // Runs on every path; closing the response releases its connection back to
                        // OkHttp.
                        FileUtils.safeClose(inputStream);
                        FileUtils.safeClose(outputStream);
                        FileUtils.safeClose(response);
                    }
                }
            });
        } catch (Exception ex) {
            invokeOnFail(ex);
        }
    }

    public void cancel() {
        if (null != call) {
            call.cancel();
        }
    }

    /**
     * Each runnable reads downloadListener when it runs on the main thread, so a listener set or
     * cleared after posting still takes effect, and a null listener drops the event.
     */
    public void invokeOnSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }
        });
    }

    public void invokeOnFail(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onFail(e);
                }
            }
        });
    }

    public void invokeOnProgressUpdate(final float percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onProgressUpdate(percent);
                }
            }
        });
    }
}
