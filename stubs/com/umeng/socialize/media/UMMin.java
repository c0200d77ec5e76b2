// Stand-in for Umeng share (a share service, not rebuilt here): a mini program to share; it is sent as the link it falls back to.
package com.umeng.socialize.media;

public class UMMin extends UMWeb {
    String path;
    String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
