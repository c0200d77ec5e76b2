/*
 * Holds one page title in a static field for the whole process; it starts as a fixed default and
 * any caller can read or replace it.
 */
package com.sina.heimao.tool;

public class WXData {

    private static String pageTitle = "首页";

    /**
     * @return 页面标题
     */
    public static String getPageTitle() {
        return pageTitle;
    }

    /**
     * @param title 要设置的页面标题
     */
    public static void setPageTitle(String title) {
        pageTitle = title;
    }

}
