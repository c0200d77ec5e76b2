package com.sina.heimao.utils;

import com.sina.heimao.WXApplication;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.HashMap;

/**
 * Maps each store channel name to the channel number sent with API calls. channelStr keeps its
 * default until HeimaoChannel() runs.
 */
public class HeimaoChannel {
    //接口调用渠道号
    public static String channelStr = "11000-0001";
    public static final HashMap<String,String> channelObj = new HashMap<>();

    //将渠道添加到接口中的方法
    public static void HeimaoChannel(){
        channelObj.put("tencent","30000-0001");
        channelObj.put("a360","90000-0001");
        channelObj.put("xiaomi","50000-0001");
        channelObj.put("baidu","70000-0001");
        channelObj.put("huawei","40000-0001");
        channelObj.put("vivo","10001-0001");
        channelObj.put("oppo","20000-0001");
        channelObj.put("sanxing","12000-0001");
        channelObj.put("lenovo","13000-0001");
        channelObj.put("sougou","10000-0001");
        channelObj.put("meizu","60000-0001");
        channelObj.put("heimao","11000-0001");
        channelObj.put("chuizi","14000-0001");
        channelObj.put("rongyao","80000-0001");

        // Reads the channel written into the installed package. When it returns null or a name not
        // in the map, the default number is kept.
        String channel = ChannelReaderUtil.getChannel(WXApplication.getAppContext());
        if(channel != null && channelObj.containsKey(channel)){
            channelStr = channelObj.get(channel);
        }

    }
}
