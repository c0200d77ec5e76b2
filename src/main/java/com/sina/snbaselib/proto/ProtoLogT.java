/*
 * Log tags for the proto package; each tag is the constant's own name.
 */
package com.sina.snbaselib.proto;

import com.sina.snbaselib.log.base.T;

enum ProtoLogT implements T {
    ProtoRegistry, ProtoUtils;

    @Override
    public String tag() {
        return toString();
    }
}
