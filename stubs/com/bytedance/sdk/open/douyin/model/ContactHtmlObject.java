// Stand-in for the Douyin open SDK (a share service, not rebuilt here): a web page sent to a Douyin friend.
package com.bytedance.sdk.open.douyin.model;

public class ContactHtmlObject {
    String html;
    String discription;
    String title;
    String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHtml() {
        return html;
    }
}
