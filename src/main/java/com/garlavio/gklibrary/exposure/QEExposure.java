/*
 * Uploads the experiment hits that QEHelper reports, sent as one JSON payload through
 * QEExposureApi. Nothing is uploaded until init has registered the listener. Each time the
 * listener delivers a hit map and no upload is running, the map becomes JSON. An upload starts if
 * that text differs from the last payload the server accepted. The network callback records the
 * accepted payload and sends mTotalData again if it no longer matches. On failure it resends the
 * same payload with a new sequence number until retryCount runs out. mExposureState, mTotalData
 * and mLastUploadData are shared between the listener and the callback.
 */
package com.garlavio.gklibrary.exposure;

import android.text.TextUtils;

import com.sina.snbaselib.NetworkUtil;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.api.QEExposureApi;
import com.garlavio.gklibrary.base.BaseBean;
import com.garlavio.gklibrary.base.ExposureCallback;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.cache.QEHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 实验曝光
 */
public class QEExposure {
    private static final String TAG = "QEExposure";
    /**
     * Created lazily by getInstance; volatile lets threads that skip the lock see a fully built
     * object.
     */
    private static volatile QEExposure instance;
    // 曝光状态：0 初始，1 上报中，2 结束
    private volatile int mExposureState = 0;
    /**
     * JSON of the latest hit map, rebuilt only when no upload is running, and compared with
     * mLastUploadData to decide whether more must be sent.
     */
    private volatile String mTotalData = "";
    /**
     * Payload of the last upload answered with code 0; it starts empty, so the first non-empty
     * payload always counts as new.
     */
    private volatile String mLastUploadData = "";
    /**
     * Replaced on every listener callback, even while an upload is running.
     */
    private Map<String, QEItemBean.HitRes> mTotalMap; // 缓存所有数据
    /**
     * Every request, first attempt or retry, takes the next value, so the first sequence number
     * sent is 10001.
     */
    private AtomicInteger mSeq = new AtomicInteger(10000);//上报序号


    private QEExposure() {
    }

    /**
     * Checked once without the lock and again inside it, so two racing threads do not both create
     * an instance.
     */
    public static QEExposure getInstance() {
        if (instance == null) {
            synchronized (QEExposure.class) {
                if (instance == null) {
                    instance = new QEExposure();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        QEHelper.getInstance().setQeExposureListener(new QEHelper.QEExposureListener() {
            @Override
            public void onDataExposure(Map<String, QEItemBean.HitRes> map) {
                mTotalMap = map;
                // State 1 means a request chain is in flight; the new map is stored but the
                // payload is not rebuilt and no second upload starts.
                if (mExposureState != 1) {
                    //重新设置上次缓存的数据
                    if (mTotalMap ==null) {
                        // A null map leaves the state and both stored payloads untouched.
                        return;
                    }
                    mTotalData = convertMap2Json(mTotalMap);
                    // Plain string equality: if the JSON text matches the last accepted payload
                    // there is nothing new, and the state is left as it was.
                    if (mTotalData != null && !mTotalData.equals(mLastUploadData)) {
                        // Set before the call so listener callbacks arriving during the request
                        // take the skip path above.
                        mExposureState = 1;
                        uploadExposureData(mTotalData);
                    }
                }
            }
        });
    }

    private void uploadExposureData(String currentUpload) {
        uploadExposureData(currentUpload, null);
    }

    /**
     * qeExposureApi 不为空时直接执行该重试请求
     */
    private void uploadExposureData(String currentUpload, QEExposureApi qeExposureApi) {
        // Both early exits set state 2 instead of leaving it at 1, so a later listener callback
        // can start again; they also end any retry chain passing back through here.
        if (!NetworkUtil.isNetworkAvailable()) {
            SinaLog.d("QEExposure::uploadExposureData::网络连接失败");
            mExposureState = 2;
            return;
        }
        if (TextUtils.isEmpty(currentUpload)) {
            SinaLog.d("QEExposure::uploadExposureData::上报数据为空");
            mExposureState = 2;
            return;
        }
        // A non-null api is a retry built by the failure branch below and is run as built, with
        // its own payload, sequence number and callback.
        boolean isUploadTemp = true;//是否为重试请求
        if (qeExposureApi == null) {
            isUploadTemp = false;
        }
        if (isUploadTemp) {
            qeExposureApi.run(); //重试请求
        } else {
            int seq = mSeq.incrementAndGet(); //利用AtomicInteger实现++自增与读取的原子性
            // This callback object is reused by every retry of the chain, so all attempts share
            // currentUpload.
            new QEExposureApi(currentUpload, String.valueOf(seq), new ExposureCallback() {
                @Override
                public void callBack(BaseBean baseBean) {
                    // Only code 0 counts as accepted; a null bean or any other code takes the
                    // failure path.
                    if (baseBean != null && baseBean.code == 0) {
                        mLastUploadData = currentUpload;
                        // After this reset, a run of failures gets up to 8 retries: the first
                        // failure drops the count from 9 to 8 and retries, and the ninth drops it
                        // to 0 and stops.
                        retryCount = 9;  //请求成功时，重试次数重置
                        // If mTotalData no longer matches the payload just accepted, the state
                        // stays 1 and mTotalData is sent as a new chain; otherwise the chain ends
                        // in state 2.
                        if (!mLastUploadData.equals(mTotalData)) {  // 如果再次上报的完整曝光数据不一致，则再次请求
                            SinaLog.d("QEExposure::success::uploadExposureData:" + mTotalData);
                            mExposureState = 1;
                            // 在上次上报成功后，上次请求过程中可能出现了新的实验曝光数据，所以这个mTotalData就是最新的要上报的全量曝光数据
                            uploadExposureData(mTotalData);
                        } else {
                            SinaLog.d("QEExposure::success::finish:");
                            mExposureState = 2;
                        }
                    } else {
                        // Each failed attempt, first or retry, takes one from the counter.
                        retryCount --;
                        SinaLog.d("QEExposure::fail::retryCount:" + retryCount);
                        if (retryCount > 0) {
                            // A retry sends currentUpload again, the payload this callback records
                            // on success; a newer mTotalData follows after that success. It still
                            // passes the network and empty-data checks above.
                            uploadExposureData(currentUpload, new QEExposureApi(currentUpload, String.valueOf(mSeq.incrementAndGet()), this));
                        } else {
                            // Retries used up: state 2 lets a later listener callback start over,
                            // and mLastUploadData still holds the older accepted payload.
                            mExposureState = 2;
                        }
                    }
                }
            }).run();
        }
    }

    /**
     * For example, key "a" with hitresp "x" gives {"a":{"hitresp":"x"}}; an empty map gives "{}",
     * which is not empty text and is still uploaded.
     */
    private String convertMap2Json(Map<String, QEItemBean.HitRes> map) {
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, QEItemBean.HitRes>> iterator = map.entrySet().iterator();//遍历map中的所有键值
        while (iterator.hasNext()) {
            Map.Entry<String, QEItemBean.HitRes> entry = iterator.next();
            QEItemBean.HitRes hitRes = entry.getValue();
            // An entry that throws here, such as one with a null value, is logged and left out
            // while the other entries are kept.
            try {
                JSONObject resObject = new JSONObject();
                // A null or empty hitresp is written as an empty string, so the key is still
                // reported.
                resObject.put("hitresp", TextUtils.isEmpty(hitRes.hitresp) ? "" : hitRes.hitresp);
                jsonObject.put(entry.getKey(), resObject);
            } catch (Exception e) {
                SinaLog.e(e, "QEExposure::convertMap2Json:");
            }
        }
        return jsonObject.toString();
    }

}
