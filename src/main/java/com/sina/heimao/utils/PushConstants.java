/*
 * Constant names and numbers shared by push-notification code; the string fields are keys for
 * values passed in an Intent, and the numbers identify a target page and a notification kind.
 */
package com.sina.heimao.utils;

public class PushConstants {
    //Intent参数

    public static final String PAGE_TYPE = "target";
    public static final String PAGE_ID = "id";
    public static final String CONTENT = "content";
    public static final String NOTIFY_TYPE = "notifyType";
    public static final String TITLE = "title";
    public static final String UNREAD_COUNT = "unReadCount";
    public static final String IS_NOTIFICATION = "isNotification";
    /**
     * Page code for the message center, for use as the value under the PAGE_TYPE key.
     */
    public static final int PAGE_MESSAGE_CENTER = 1001;


    /**
     * 消息中心通知
     */
    public static final int MESSAGE_CENTER_NOTIFY = 2000;



}
