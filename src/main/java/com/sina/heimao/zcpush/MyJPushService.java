package com.sina.heimao.zcpush;

import com.igexin.sdk.PushService;

/**
 * Push服务
 */
public class MyJPushService extends PushService {
}
