// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
