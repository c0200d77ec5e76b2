/*
 * Immutable record of one JavaScript error on a page: the page URL, the message, and the line and
 * column, all fixed in the constructor.
 */
package com.calridex.agent.android.instrumentation.webview;

/**
 * 页面里的一个 JS 错误
 */
public class JSAction {
    private final String url;
    private final String message;
    private final int line;
    private final int column;

    /**
     * The order is url, message, line, column. Line and column are both int, so swapping them
     * still compiles.
     */
    public JSAction(String url, String message, int line, int column) {
        this.url = url;
        this.message = message;
        this.line = line;
        this.column = column;
    }

    public String getUrl() {
        return url;
    }

    /** 错误信息 */
    public String getMessage() {
        return message;
    }

    /** 行 */
    public int getLine() {
        return line;
    }

    /** 列 */
    public int getColumn() {
        return column;
    }
}
