/*
 * Builds the GK match request. The requested ids are joined with commas into one "id" query
 * parameter on the GK match URL. A successful response that has data is passed to
 * GKCacheManager.refreshGK along with the requested ids and the full-request flag. Empty responses
 * and errors are only logged.
 */
package com.garlavio.gklibrary.api;

import android.text.TextUtils;

import com.sina.simplehttp.http.common.SimpleHttpCallback;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.cache.GKCacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 接口请求：根据id去拉取GK 数据（GK）
 */
public class GKMatchApi extends GKApiAbs {

    private Set<String> mGkIdsSet;

    public GKMatchApi(Set<String> gkIds, boolean isFullIdRequest) {
        // A null or empty set returns before any callback is set, and mGkIdsSet stays null, so
        // getGetOrUrlParams returns null.
        if (gkIds == null || gkIds.size() == 0) {
            return;
        }
        mGkIdsSet = gkIds;
        this.setCallback(new SimpleHttpCallback<GkItemBean>() {

            @Override
            public void onSuccess(GkItemBean gkItemBean) {
                if (gkItemBean == null || !gkItemBean.isOkAndHasData()) {
                    return;
                }
                SinaLog.i("GKMatchApi onSuccess:" + gkItemBean);

                Map<String, GkItemBean.HitRes> hitGkMap = gkItemBean.hit;
                // The requested set and the full-request flag are captured from the constructor
                // and passed to the cache with the hits.
                GKCacheManager.getInstance().refreshGK(hitGkMap, isFullIdRequest, gkIds);
            }

            @Override
            public void onError(final Throwable e, final boolean isNetWorkError) {
                SinaLog.d("GKMatchApi onError:" + e.getMessage());
            }
        });
    }

    @Override
    protected String getUrl() {
        return GKUrl.getGkUrlMatch();
    }

    @Override
    protected Map<String, String> getGetOrUrlParams() {
        if (mGkIdsSet == null || mGkIdsSet.isEmpty()) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        // Empty ids are skipped and the trailing comma is removed, e.g. {a, "", b} gives "a,b" in
        // set iteration order. If every id is empty, the parameter is "".
        for (String qeId : mGkIdsSet) {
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
