// Stand-in for the Weex playground "commons" module (outside code, written from its callers): a developer option.
package com.alibaba.weex.commons.util;

public interface DevOptionHandler {
}
