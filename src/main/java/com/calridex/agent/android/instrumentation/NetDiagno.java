/*
 * Immutable result of diagnosing one domain: the type, the domain, the pingSmall and pingBig
 * results, and the traceroute result, all strings fixed in the constructor.
 */
package com.calridex.agent.android.instrumentation;

/**
 * 一个域名的网络诊断结果
 */
public class NetDiagno {
    private final String type;
    private final String domain;
    private final String pingSmall;
    private final String pingBig;
    private final String traceroute;

    /**
     * The argument order is type, domain, pingSmall, pingBig, traceroute. All five are String, so
     * swapping two of them still compiles.
     */
    public NetDiagno(String type, String domain, String pingSmall, String pingBig, String traceroute) {
        this.type = type;
        this.domain = domain;
        this.pingSmall = pingSmall;
        this.pingBig = pingBig;
        this.traceroute = traceroute;
    }

    public String getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }

    public String getPingSmall() {
        return pingSmall;
    }

    public String getPingBig() {
        return pingBig;
    }

    public String getTraceroute() {
        return traceroute;
    }
}
