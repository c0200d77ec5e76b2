// Stand-in for the Weex engine (a renderer, not rebuilt here): the callback the bridge hands to a module; it keeps what the
// script would get. After invoke() the callback is closed and later values are dropped.
package com.taobao.weex.bridge;

import java.util.ArrayList;
import java.util.List;

public class SimpleJSCallback implements JSCallback {
    private final List<Object> values = new ArrayList<>();
    private boolean closed;

    @Override
    public synchronized void invoke(Object data) {
        if (!closed) {
            values.add(data);
            closed = true;
        }
    }

    @Override
    public synchronized void invokeAndKeepAlive(Object data) {
        if (!closed) {
            values.add(data);
        }
    }

    public synchronized List<Object> getValues() {
        return new ArrayList<>(values);
    }
}
