// Stand-in for the Weex engine (a renderer, not rebuilt here): a callback into the script.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** The last value the script gets from this callback. */
    void invoke(Object data);

    /** A value; the callback stays open for more. */
    void invokeAndKeepAlive(Object data);
}
