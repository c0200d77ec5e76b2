/*
 * Reads experiment (QE) and gray-release (GK) results from the SinaGkSdk singleton and turns them
 * into maps, strings or booleans for callers. Each method asks getInstance() afresh, so the class
 * holds no state. QE lookups go through getQeData and GK lookups through getGkData. The bean, conf
 * and response along each chain are null-checked before use, so a missing result becomes an empty
 * string, null, false or the caller's default instead of an exception.
 */
package com.sina.heimao.simalog;

import android.text.TextUtils;

import com.garlavio.gklibrary.SinaGkSdk;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GarlaVioGKHelper {

    /**
     * 根据lid获取敢死队所有实验信息
     */
    public static Map<String, QEItemBean.HitRes> getQeResult(String[] lids) {
        // Empty input returns the shared immutable empty map, so callers must not add to the
        // result in that case.
        if (lids == null || lids.length == 0) {
            return Collections.emptyMap();
        }

        // A lid with no data still gets an entry whose value is null, and a repeated lid keeps
        // only its last lookup.
        Map<String, QEItemBean.HitRes> map = new HashMap<>(lids.length);
        for (String lid : lids) {
            QEItemBean.HitRes qeBean = SinaGkSdk.getInstance().getQeData(lid);
            map.put(lid, qeBean);
        }
        return map;
    }


    /**
     * 根据lid获取敢死队实验结果信息
     */
    public static String getQeResult(String u, String lid) {
        if (TextUtils.isEmpty(u) || TextUtils.isEmpty(lid)) {
            return "";
        }

        // The bean is looked up by u, and lid is only used as the key inside its conf.
        QEItemBean.HitRes qeBean = SinaGkSdk.getInstance().getQeData(u);
        if (qeBean == null || qeBean.conf == null) {
            return "";
        }
        // Unlike the guard cases above, a conf without lid is not turned into the empty string
        // here.
        return qeBean.conf.get(lid);
    }


    /**
     * 根据lid获取敢死队实验结果信息
     *
     * @param u     实验id
     * @param group 配置项
     * @param f     默认值
     * @return 配置值, 为空时返回默认值
     */
    public static String getQeValue(String u, String group, String f) {
        String value = f;
        if (TextUtils.isEmpty(u) || TextUtils.isEmpty(group)) {
            return value;
        }

        QEItemBean.HitRes qeBean = SinaGkSdk.getInstance().getQeData(u);
        if (qeBean != null && qeBean.conf != null) {
            String result = qeBean.conf.get(group);
            // An empty configured value also falls back: a conf mapping group to "" yields f.
            if (!TextUtils.isEmpty(result)) {
                value = result;
            }
        }
        return value;
    }


    /**
     * 根据lid获取敢死队实验结果信息
     */
    public static boolean getQeResult(String u, String group, String lid) {
        if (TextUtils.isEmpty(u) || TextUtils.isEmpty(group) || TextUtils.isEmpty(lid)) {
            return false;
        }

        QEItemBean.HitRes qeBean = SinaGkSdk.getInstance().getQeData(u);
        // True only when conf's value for group equals lid; lid.equals also gives false when that
        // value is null.
        return qeBean != null && qeBean.conf != null && lid.equals(qeBean.conf.get(group));
    }

    /**
     * 获取灰度试验配置值
     */
    public static String getGKConfValue(String key, String confKey) {
        GkItemBean.HitRes gkBean = SinaGkSdk.getInstance().getGkData(key);
        // A gate whose result is false yields null even when conf is present.
        if (gkBean != null && gkBean.response != null && gkBean.response.result && gkBean.response.conf != null) {
            return gkBean.response.conf.get(confKey);
        }
        return null;
    }

    /**
     * 获取灰度试验 true: 灰度通过 false:灰度未通过
     */
    public static boolean getGKValue(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        GkItemBean.HitRes gkItemBean = SinaGkSdk.getInstance().getGkData(key);
        // When a response exists its result wins, even when false; defaultValue only covers an
        // empty key or missing data.
        if (gkItemBean != null && gkItemBean.response != null) {
            return gkItemBean.response.result;
        }
        return defaultValue;
    }
}
