// Stand-in for Umeng share (a share service, not rebuilt here): the button picked on the share board (custom buttons give no platform).
package com.umeng.socialize.utils;


import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform platform, SHARE_MEDIA media);
}
