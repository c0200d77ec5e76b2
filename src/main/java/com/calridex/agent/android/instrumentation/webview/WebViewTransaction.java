/*
 * Immutable set of timings for one WebView page load, keyed by the page URL. Each timing is a long
 * fixed in the constructor and read back through its getter.
 */
package com.calridex.agent.android.instrumentation.webview;

/**
 * 一次页面加载的耗时（毫秒，-1 为没有测到）
 */
public class WebViewTransaction {
    private final String url;
    private final long response;
    private final long load;
    private final long dns;
    private final long tcp;
    private final long firstPackage;
    private final long interactive;
    private final long dom;
    private final long render;

    /**
     * The eight long timings after url come in the order response, load, dns, tcp, firstPackage,
     * interactive, dom, render. SNWebViewClient fills only load, the second one, and passes -1 for
     * the rest. Because all eight are long, a shifted argument still compiles, so the order must
     * be kept.
     */
    public WebViewTransaction(String url, long response, long load, long dns, long tcp,
                              long firstPackage, long interactive, long dom, long render) {
        this.url = url;
        this.response = response;
        this.load = load;
        this.dns = dns;
        this.tcp = tcp;
        this.firstPackage = firstPackage;
        this.interactive = interactive;
        this.dom = dom;
        this.render = render;
    }

    public String getUrl() {
        return url;
    }

    /** 响应 */
    public long getResponseTime() {
        return response;
    }

    /** 加载 */
    public long getLoadTime() {
        return load;
    }

    /** DNS */
    public long getDnsTime() {
        return dns;
    }

    /** TCP */
    public long getTcpTime() {
        return tcp;
    }

    /** 首包 */
    public long getFirstPackageTime() {
        return firstPackage;
    }

    /** 可交互 */
    public long getInteractiveTime() {
        return interactive;
    }

    /** DOM */
    public long getDomTime() {
        return dom;
    }

    /** 渲染 */
    public long getRenderTime() {
        return render;
    }
}
