/*
 * Posts one QE exposure report to the exposure URL, carrying the given data string, the sequence
 * id and a timestamp. The optional ExposureCallback receives the parsed BaseBean on success and
 * null on any error.
 */
package com.garlavio.gklibrary.api;

import com.sina.simplehttp.http.common.SimpleHttpCallback;
import com.garlavio.gklibrary.base.BaseBean;
import com.garlavio.gklibrary.base.ExposureCallback;

import java.util.HashMap;
import java.util.Map;

public class QEExposureApi extends GKApiAbs {

    private String mExposureData;
    private String mSeq;

    public QEExposureApi(String exposureStr, String seqId, final ExposureCallback callback) {
        mExposureData = exposureStr;
        mSeq = seqId;
        this.setCallback(new SimpleHttpCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // A null callback is allowed; the result is then simply dropped.
                if (callback != null)
                    callback.callBack(baseBean);
            }

            @Override
            public void onError(final Throwable e, final boolean isNetWorkError) {
                if (callback != null) {
                    // Network and non-network errors both reach the caller as a single null.
                    callback.callBack(null);
                }
            }
        });
    }

    @Override
    protected String getUrl() {
        return GKUrl.getQeUrlExposure();
    }

    @Override
    protected Map<String, String> getPostParams() {
        final Map<String, String> postMap = new HashMap<>(3);
        postMap.put("data", mExposureData);
        postMap.put("seq", mSeq);
        // The timestamp is taken when the parameters are built for sending, not when the object is
        // constructed.
        postMap.put("ts", String.valueOf(System.currentTimeMillis()));
        return postMap;
    }
}
