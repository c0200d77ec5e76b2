package com.sina.heimao.tool;

public class WXData {

    private static String pageTitle = "首页";

    /**
     * @return 页面标题
     */
    public static String getD() {
        return pageTitle;
    }

    /**
     * @param d 要设置的页面标题
     */
    public static void setD(String d) {
        pageTitle = d;
    }

}
