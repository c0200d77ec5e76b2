/*
 * Asks the GK match endpoint which of a set of GK ids the device hits and passes the hit map to an
 * IGKResCallback. The constructor either answers at once with null when there are no ids or
 * installs an HTTP callback that converts the reply. getUrl and getGetOrUrlParams supply the
 * endpoint and the id parameters. The caller receives null for no ids or an error, and a map,
 * possibly empty, for a reply.
 */
package com.garlavio.gklibrary.purenet;

import com.sina.simplehttp.http.common.SimpleHttpCallback;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.api.GKApiAbs;
import com.garlavio.gklibrary.api.GKUrl;
import com.garlavio.gklibrary.base.GkNetUtils;
import com.garlavio.gklibrary.bean.GkItemBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 灰度实验GK命中请求
 */
public class GKPureNetApi extends GKApiAbs {

    private Set<String> mGkIdsSet;

    public GKPureNetApi(Set<String> gkIdsSet, Map<String, String> headerParams, IGKResCallback callback) {
        super(headerParams);
        // With no ids, no HTTP callback is set and mGkIdsSet stays null; the caller gets null
        // synchronously, from inside the constructor.
        if (gkIdsSet == null || gkIdsSet.size() == 0) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            this.mGkIdsSet = gkIdsSet;
            setCallback(new SimpleHttpCallback<GkItemBean>() {

                @Override
                public void onSuccess(GkItemBean gkItemBean) {
                    // Starts as an empty map, so a reply that is null or lacks usable data still
                    // reports an empty map rather than null.
                    Map<String, GkItemBean.HitRes> hits = new HashMap<>();
                    if (gkItemBean != null && gkItemBean.isOkAndHasData()) {
                        SinaLog.i("GKMatchApi onSuccess:" + gkItemBean);
                        hits = gkItemBean.hit;
                    }
                    if (callback != null) {
                        callback.onResult(hits);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    SinaLog.d("GKMatchApi onError:" + throwable.getMessage());
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return GKUrl.getGkUrlMatch();
    }

    @Override
    protected Map<String, String> getGetOrUrlParams() {
        // Uses the set passed to the constructor, which is null when that set was empty.
        return GkNetUtils.getGKUrlParams(mGkIdsSet);
    }
}
