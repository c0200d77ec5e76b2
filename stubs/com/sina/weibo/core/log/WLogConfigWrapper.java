// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): the log settings handed to SdkListener.configWLog.
package com.sina.weibo.core.log;

public class WLogConfigWrapper {
}
