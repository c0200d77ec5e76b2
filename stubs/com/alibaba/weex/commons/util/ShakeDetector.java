// Stand-in for the Weex playground "commons" module (outside code, written from its callers): the shake detector of the developer menu. Nothing starts it
// here, so stop() has nothing to undo.
package com.alibaba.weex.commons.util;

public class ShakeDetector {

    public void stop() {
    }
}
