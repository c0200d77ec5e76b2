/*
 * Configures the GK library on construction: installs MyGkCommParams as common parameters, then
 * registers the GK and QE ids defined below.
 */
package com.sina.heimao.simalog;

import com.garlavio.gklibrary.base.MyGkCommParams;
import com.garlavio.gklibrary.core.GKConfig;

public class GarlaVioGkConfig extends GKConfig {
    /**
     * GK recom id
     */
    public static final String GK_LAOWANGTOUTIAO_ID = "r737";
    /**
     * QE recom id
     */
    public static final String QE_ID = "r436";

    public GarlaVioGkConfig() {
        setCommParams(new MyGkCommParams());
        initGkId(GK_LAOWANGTOUTIAO_ID);
        initQeId(QE_ID);
    }
}
