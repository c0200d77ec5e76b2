/*
 * Holds a parsed JSON experiment response: a status code from BaseBean and a map from id to HitRes
 * entries, each with an id, a hit response string and two string maps. QEHelper stores, filters,
 * delivers and clones these entries.
 */
package com.garlavio.gklibrary.bean;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.JsonResponseParser;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.base.BaseBean;

import java.util.Map;

@HttpResponse(parser = JsonResponseParser.class)
public class QEItemBean extends BaseBean {

    /**
     * Keyed by entry id; null or empty counts as no data in isOkAndHasData.
     */
    public Map<String, HitRes> hit;

    public static class HitRes implements Cloneable {
        public String id;
        public Map<String, String> sysconf;
        public String hitresp;
        public Map<String, String> conf;

        @Override
        public String toString() {
            return "HitRes{" +
                    "id='" + id + '\'' +
                    ", sysconf=" + sysconf +
                    ", hitresp='" + hitresp + '\'' +
                    ", conf=" + conf +
                    '}';
        }

        @Override
        public HitRes clone() {
            try {
                // Object.clone is shallow, so the copy shares the sysconf and conf maps with the
                // original.
                return (HitRes) super.clone();
            } catch (Exception e) {
                SinaLog.e(e, "QEItemBean::call clone()");
                // The fallback keeps the result non-null, which lets callers store it in maps that
                // reject nulls.
                return new HitRes();
            }
        }
    }

    public boolean isOk() {
        return code == 0;
    }

    public boolean isOkAndHasData() {
        return isOk() && hit != null && !hit.isEmpty();
    }

    @Override
    public String toString() {
        return "QEItemBean{" +
                "hit=" + hit +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
