/*
 * Holds the app's APM settings as a tree of plain beans and converts them to the agent's ApmConfig
 * in toApmConfig. Most getters create and store an empty child object, list, set or string when
 * their field is null. As a result, reading returns null only from getPerfConf and from
 * HostConfig's host and path. Because the created objects are kept, calling toApmConfig also fills
 * those fields in. Every nested class except PerfConf is an inner class, so an instance can only
 * be made through an enclosing object, as the lazy getters do.
 */
package com.sina.heimao.simalog;

import com.calridex.agent.android.ApmConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SNApmConfig {

    /**
     * Used only as the default rules of the per-host network and error log configs below.
     */
    private static final String RULE_INSTANT = "instant";
    private static final String RULE_NO_INSTANT = "noinstant";

    private PerfConf perfConf;
    private int apmSwitch;
    private String apmResponseApiUrl;
    private List<HostConfig> logConf;
    private RuleConfig ruleConf;
    private AnrConfig anrConf;
    private WebviewConfig webviewConf;
    private WebviewErrorConfig webviewErrorConf;
    private CrashConfig crashConf;
    private NetdiagnoConfig netdiagnoConf;

    /**
     * Unlike the other getters, this one creates no default, so it returns null until setPerfConf
     * is called.
     */
    public PerfConf getPerfConf() {
        return perfConf;
    }

    public void setPerfConf(PerfConf perfConf) {
        this.perfConf = perfConf;
    }

    /**
     * Static nested, unlike the other config classes, so it can be created without an SNApmConfig.
     */
    public static class PerfConf {
        private int perfEnable;
        private double sampleRate;
        public int getPerfEnable() { return perfEnable; }
        public void setPerfEnable(int perfEnable) { this.perfEnable = perfEnable; }
        public double getSampleRate() { return sampleRate; }
        public void setSampleRate(double sampleRate) { this.sampleRate = sampleRate; }
    }


    public int getApmSwitch() {
        return apmSwitch;
    }

    public void setApmSwitch(int apmSwitch) {
        this.apmSwitch = apmSwitch;
    }

    /**
     * The getter and the setter both map null to "", so callers and toApmConfig never see a stored
     * null.
     */
    public String getApmResponseApiUrl() {
        return apmResponseApiUrl != null ? apmResponseApiUrl : "";
    }

    public void setApmResponseApiUrl(String apmResponseApiUrl) {
        this.apmResponseApiUrl = apmResponseApiUrl != null ? apmResponseApiUrl : "";
    }

    /**
     * An absent list is replaced by an empty ArrayList that is kept, so callers can add hosts to
     * the returned list directly.
     */
    public List<HostConfig> getLogConf() {
        if (logConf == null) {
            logConf = new ArrayList<>();
        }
        return logConf;
    }

    public void setLogConf(List<HostConfig> config) {
        logConf = config;
    }

    /**
     * The created RuleConfig is an inner instance tied to this SNApmConfig.
     */
    public RuleConfig getRuleConf() {
        if (ruleConf == null) {
            ruleConf = new RuleConfig();
        }
        return ruleConf;
    }

    public void setRuleConf(RuleConfig ruleConf) {
        this.ruleConf = ruleConf;
    }

    /**
     * The lazy getters from here on also feed toApmConfig, so an unset block reaches the agent as
     * a zero switch, a 0.0 sample rate and an empty rule.
     */
    public AnrConfig getAnrConf() {
        if (anrConf == null) {
            anrConf = new AnrConfig();
        }
        return anrConf;
    }

    public void setAnrConf(AnrConfig anrConf) {
        this.anrConf = anrConf;
    }

    public WebviewConfig getWebviewConf() {
        if (webviewConf == null) {
            webviewConf = new WebviewConfig();
        }
        return webviewConf;
    }

    public void setWebviewConf(WebviewConfig webviewConf) {
        this.webviewConf = webviewConf;
    }

    public WebviewErrorConfig getWebviewErrorConf() {
        if (webviewErrorConf == null) {
            webviewErrorConf = new WebviewErrorConfig();
        }
        return webviewErrorConf;
    }

    public void setWebviewErrorConf(WebviewErrorConfig webviewErrorConf) {
        this.webviewErrorConf = webviewErrorConf;
    }

    public CrashConfig getCrashConf() {
        if (crashConf == null) {
            crashConf = new CrashConfig();
        }
        return crashConf;
    }

    public void setCrashConf(CrashConfig crashConf) {
        this.crashConf = crashConf;
    }

    public NetdiagnoConfig getNetdiagnoConf() {
        if (netdiagnoConf == null) {
            netdiagnoConf = new NetdiagnoConfig();
        }
        return netdiagnoConf;
    }

    public void setNetdiagnoConf(NetdiagnoConfig netdiagnoConf) {
        this.netdiagnoConf = netdiagnoConf;
    }

    /**
     * The agent's config with the same settings: logConf becomes the host configs, each switch its
     * switch and each sample rate and rule a LogConfig. ruleConf and perfConf have no counterpart.
     */
    public ApmConfig toApmConfig() {
        // Each HostConfig becomes one agent HostConfig whose two LogConfigs are its network and
        // its error settings, in that order.
        List<ApmConfig.HostConfig> hosts = new ArrayList<>();
        // getLogConf turns a null list into an empty one, and get_network and get_error supply
        // their defaults. A host with no log blocks therefore maps to LogConfig(0.5, "noinstant")
        // and LogConfig(1, "instant"). Host and path are passed as they are, possibly null.
        for (HostConfig host : getLogConf()) {
            hosts.add(new ApmConfig.HostConfig(host.getHost(), host.getPath(),
                    new ApmConfig.LogConfig(host.get_network().getSampleRate(), host.get_network().getRule()),
                    new ApmConfig.LogConfig(host.get_error().getSampleRate(), host.get_error().getRule())));
        }
        // The response URL becomes a one-element set, or an empty set when it is "" or was never
        // set. Each block getter called here stores a default object in any field that was null.
        return new ApmConfig()
                .setApmSwitch(apmSwitch)
                .setApmResponseApiUrl(getApmResponseApiUrl().isEmpty()
                        ? new HashSet<String>() : Collections.singleton(getApmResponseApiUrl()))
                .setHostConfigList(hosts)
                .setAnrSwitch(getAnrConf().getAnrSwitch())
                .setLimitedTime(getAnrConf().getLimitedTime())
                .setAnrConfig(new ApmConfig.LogConfig(getAnrConf().getSampleRate(), getAnrConf().getRule()))
                .setWebviewSwitch(getWebviewConf().getWebviewSwitch())
                .setWebviewConfig(new ApmConfig.LogConfig(getWebviewConf().getSampleRate(), getWebviewConf().getRule()))
                .setWebviewErrorSwitch(getWebviewErrorConf().getWebviewErrorSwitch())
                .setWebviewErrorConfig(new ApmConfig.LogConfig(getWebviewErrorConf().getSampleRate(), getWebviewErrorConf().getRule()))
                .setCrashSwitch(getCrashConf().getCrashSwitch())
                .setCrashConfig(new ApmConfig.LogConfig(getCrashConf().getSampleRate(), getCrashConf().getRule()))
                .setNetdiagnoSwitch(getNetdiagnoConf().getNetdiagnoSwitch())
                .setNetdiagnoPingState(getNetdiagnoConf().getPingSwitch())
                .setNetdiagnoInterval(getNetdiagnoConf().getNetdiagnoInterval())
                .setNetdiagnoDomains(getNetdiagnoConf().getNetdiagnoDomains())
                .setDetectDomains(getNetdiagnoConf().getDetectDomains())
                .setNetdiagnoConfig(new ApmConfig.LogConfig(getNetdiagnoConf().getSampleRate(), getNetdiagnoConf().getRule()));
    }

    /**
     * Both children are created on first read and stored, like the outer lazy getters.
     */
    public class RuleConfig {
        private RuleConfigInstant instant;
        private RuleConfigNoinstant noinstant;

        public RuleConfigInstant getInstant() {
            if (instant == null) {
                instant = new RuleConfigInstant();
            }
            return instant;
        }

        public void setInstant(RuleConfigInstant instant) {
            this.instant = instant;
        }

        public RuleConfigNoinstant getNoinstant() {
            if (noinstant == null) {
                noinstant = new RuleConfigNoinstant();
            }
            return noinstant;
        }

        public void setNoinstant(RuleConfigNoinstant noinstant) {
            this.noinstant = noinstant;
        }

        public class RuleConfigInstant {
            private String network;

            /**
             * A null network is replaced by "" and stored, so this never returns null.
             */
            public String getNetwork() {
                if (network == null) {
                    network = "";
                }
                return network;
            }

            public void setNetwork(String network) {
                this.network = network;
            }
        }

        /**
         * maxNum stays 0 unless set, and trigger is created on first read with rate 0.0 and an
         * empty network string.
         */
        public class RuleConfigNoinstant {
            private NoinstantTrigger trigger;
            private long maxNum;

            public long getMaxNum() {
                return maxNum;
            }

            public void setMaxNum(long maxNum) {
                this.maxNum = maxNum;
            }

            public NoinstantTrigger getTrigger() {
                if (trigger == null) {
                    trigger = new NoinstantTrigger();
                }
                return trigger;
            }

            public void setTrigger(NoinstantTrigger trigger) {
                this.trigger = trigger;
            }

            public class NoinstantTrigger {
                private double rate;
                private String network;

                public double getRate() {
                    return rate;
                }

                public void setRate(double rate) {
                    this.rate = rate;
                }

                public String getNetwork() {
                    if (network == null) {
                        network = "";
                    }
                    return network;
                }

                public void setNetwork(String network) {
                    this.network = network;
                }
            }
        }
    }

    /**
     * Has the same switch, sample rate and rule as the other blocks, plus limitedTime, which
     * toApmConfig passes to setLimitedTime. Unset, the four values are 0, 0, 0.0 and "".
     */
    public class AnrConfig {
        private int anrSwitch;
        private int limitedTime;
        private double sampleRate;
        private String rule;

        public int getAnrSwitch() {
            return anrSwitch;
        }

        public void setAnrSwitch(int anrSwitch) {
            this.anrSwitch = anrSwitch;
        }

        public int getLimitedTime() {
            return limitedTime;
        }

        public void setLimitedTime(int limitedTime) {
            this.limitedTime = limitedTime;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getRule() {
            if (rule == null) {
                rule = "";
            }
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }

    /**
     * Same shape as AnrConfig without limitedTime; toApmConfig forwards it to setWebviewSwitch and
     * setWebviewConfig.
     */
    public class WebviewConfig {
        private int webviewSwitch;
        private double sampleRate;
        private String rule;

        public int getWebviewSwitch() {
            return webviewSwitch;
        }

        public void setWebviewSwitch(int webviewSwitch) {
            this.webviewSwitch = webviewSwitch;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getRule() {
            if (rule == null) {
                rule = "";
            }
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }

    /**
     * Forwarded to setWebviewErrorSwitch and setWebviewErrorConfig, with the same defaults as
     * WebviewConfig.
     */
    public class WebviewErrorConfig {
        private int webviewErrorSwitch;
        private double sampleRate;
        private String rule;

        public int getWebviewErrorSwitch() {
            return webviewErrorSwitch;
        }

        public void setWebviewErrorSwitch(int webviewErrorSwitch) {
            this.webviewErrorSwitch = webviewErrorSwitch;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getRule() {
            if (rule == null) {
                rule = "";
            }
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }

    /**
     * Forwarded to setCrashSwitch and setCrashConfig in the same way as the webview blocks.
     */
    public class CrashConfig {
        private int crashSwitch;
        private double sampleRate;
        private String rule;

        public int getCrashSwitch() {
            return crashSwitch;
        }

        public void setCrashSwitch(int crashSwitch) {
            this.crashSwitch = crashSwitch;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getRule() {
            if (rule == null) {
                rule = "";
            }
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }

    /**
     * toApmConfig forwards pingSwitch as setNetdiagnoPingState, and both domain sets as their
     * getters return them, which is never null.
     */
    public class NetdiagnoConfig {
        private int netdiagnoSwitch; //总开关
        private int pingSwitch;      //ping开关
        private Set<String> netdiagnoDomains; //域名集合
        private int netdiagnoInterval; //间隔时间

        private Set<String> detectDomains; //域名集合
        private double sampleRate;
        private String rule;

        public int getNetdiagnoSwitch() {
            return netdiagnoSwitch;
        }

        public void setNetdiagnoSwitch(int netdiagnoSwitch) {
            this.netdiagnoSwitch = netdiagnoSwitch;
        }

        public int getPingSwitch() {
            return pingSwitch;
        }

        public void setPingSwitch(int pingSwitch) {
            this.pingSwitch = pingSwitch;
        }

        public int getNetdiagnoInterval() {
            return netdiagnoInterval;
        }

        public void setNetdiagnoInterval(int netdiagnoInterval) {
            this.netdiagnoInterval = netdiagnoInterval;
        }

        /**
         * A missing set becomes a stored empty HashSet, so callers may add domains to the returned
         * set.
         */
        public Set<String> getNetdiagnoDomains() {
            if (netdiagnoDomains == null) {
                netdiagnoDomains = new HashSet<>();
            }
            return netdiagnoDomains;
        }

        public void setNetdiagnoDomains(Set<String> netdiagnoDomains) {
            this.netdiagnoDomains = netdiagnoDomains;
        }

        public Set<String> getDetectDomains() {
            if (detectDomains == null) {
                detectDomains = new HashSet<>();
            }
            return detectDomains;
        }

        public void setDetectDomains(Set<String> detectDomains) {
            this.detectDomains = detectDomains;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getRule() {
            if (rule == null) {
                rule = "";
            }
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }


    /**
     * One logging target. Instances come from the list in getLogConf, and each yields one agent
     * HostConfig.
     */
    public class HostConfig {
        private String host;
        private String path;
        private LogConfigNetwork _network;
        private LogConfigError _error;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Created on first read with LogConfigNetwork's field defaults, so a host without network
         * settings maps to rate 0.5 and rule "noinstant".
         */
        public LogConfigNetwork get_network() {
            if (_network == null) {
                _network = new LogConfigNetwork();
            }
            return _network;
        }

        public void set_network(LogConfigNetwork _network) {
            this._network = _network;
        }

        public LogConfigError get_error() {
            if (_error == null) {
                _error = new LogConfigError();
            }
            return _error;
        }

        public void set_error(LogConfigError _error) {
            this._error = _error;
        }

        //网络日志配置
        public class LogConfigNetwork {
            /**
             * These initialisers are the defaults for a host with no network settings;
             * setSampleRate replaces the rate with no range check.
             */
            private double sampleRate = 0.5;
            private String rule = RULE_NO_INSTANT;

            public double getSampleRate() {
                return sampleRate;
            }

            public void setSampleRate(double sampleRate) {
                this.sampleRate = sampleRate;
            }

            /**
             * Every rule getter in this file turns a null rule into "" and stores it. This also
             * hides the initial default, so setRule(null) here reads back as "" and not
             * "noinstant".
             */
            public String getRule() {
                if (rule == null) {
                    rule = "";
                }
                return rule;
            }

            public void setRule(String rule) {
                this.rule = rule;
            }
        }

        //异常日志配置
        public class LogConfigError {
            /**
             * Error logs default to rate 1 and the instant rule, against 0.5 and noinstant for
             * network logs.
             */
            private double sampleRate = 1;
            private String rule = RULE_INSTANT;

            public double getSampleRate() {
                return sampleRate;
            }

            public void setSampleRate(double sampleRate) {
                this.sampleRate = sampleRate;
            }

            public String getRule() {
                if (rule == null) {
                    rule = "";
                }
                return rule;
            }

            public void setRule(String rule) {
                this.rule = rule;
            }
        }
    }
}
