/*
 * Base class for log events. It is serializable so events can be stored, holds a priority, and
 * forwards both send modes to SNLogManagerCore, while subclasses supply the event id.
 */
package com.sina.simasdk.event;

import com.sina.simasdk.core.SNLogManagerCore;

import java.io.Serializable;

/**
 * 日志事件基类；事件以序列化的形式存入数据库
 */
public abstract class SNBaseEvent implements Serializable {
    /**
     * Fixed version id: changing it makes events stored under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 0 表示没有设置优先级 */
    private int priority;

    public abstract String eventId();

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 即时发送
     */
    public void sendtoAll() {
        SNLogManagerCore.getInstance().sendtoAll(this);
    }

    /**
     * 非即时发送：存库后按管理器的条件批量发送
     */
    public void sendtoAllNonInstant() {
        SNLogManagerCore.getInstance().sendtoAllNonInstant(this);
    }
}
