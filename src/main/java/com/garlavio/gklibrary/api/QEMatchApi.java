/*
 * Builds the QE match request. The requested ids are joined with commas into one "id" query
 * parameter on the QE match URL. A successful response that has data is passed to
 * GKCacheManager.refreshQE together with the requested ids and the full-request flag. Responses
 * without data and errors are only logged.
 */
package com.garlavio.gklibrary.api;

import android.text.TextUtils;

import com.sina.simplehttp.http.common.SimpleHttpCallback;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.cache.GKCacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QEMatchApi extends GKApiAbs {

    private Set<String> mQeIdSet;

    public QEMatchApi(final Set<String> qeIdSet, final boolean isFullRequest) {
        // A null or empty set returns before any callback is set, and mQeIdSet stays null, so
        // getGetOrUrlParams returns null.
        if (qeIdSet == null || qeIdSet.isEmpty()) {
            return;
        }
        mQeIdSet = qeIdSet;
        this.setCallback(new SimpleHttpCallback<QEItemBean>() {
            @Override
            public void onSuccess(QEItemBean qeItemBean) {
                if (qeItemBean == null || !qeItemBean.isOkAndHasData()) {
                    return;
                }
                SinaLog.i("QEMatchApi onSuccess:" + qeItemBean);
                Map<String, QEItemBean.HitRes> hitGkMap = qeItemBean.hit;
                // The cache receives the requested set and the full-request flag captured from the
                // constructor together with the hit map.
                GKCacheManager.getInstance().refreshQE(hitGkMap, isFullRequest, qeIdSet);
            }

            @Override
            public void onError(final Throwable e, final boolean isNetWorkError) {
                SinaLog.d("QEMatchApi onError:" + e.toString());
            }
        });
    }

    @Override
    protected String getUrl() {
        return GKUrl.getQeUrlMatch();
    }

    @Override
    protected Map<String, String> getGetOrUrlParams() {
        if (mQeIdSet == null || mQeIdSet.isEmpty()) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        // Empty ids are skipped and the trailing comma is removed, e.g. {x, "", y} gives "x,y" in
        // set iteration order. If all ids are empty, "id" is "".
        for (String qeId : mQeIdSet) {
            if (!TextUtils.isEmpty(qeId)) {
                builder.append(qeId).append(",");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        final Map<String, String> map = new HashMap<>();
        map.put("id", builder.toString());
        return map;
    }
}
