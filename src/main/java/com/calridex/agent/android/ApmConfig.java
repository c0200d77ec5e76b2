/*
 * Holds APM settings as mutable public fields, each with a setter that returns this so a caller
 * can chain a whole configuration in one expression. Integer switches start at -1, and each
 * is...Enable reader returns true only for exactly 1, so a switch that was never set reads as off.
 * Each feature pairs its switch with a LogConfig holding a sample rate and a rule. Per-host
 * LogConfigs fall back to defaults created on first read. The ping gate field packs six probe
 * flags into one int that the bit-test readers decode.
 */
package com.calridex.agent.android;

import java.util.List;
import java.util.Set;

/**
 * Fields are public as well as having setters, so direct writes and setter calls change the same
 * value; nothing here synchronizes access between threads.
 */
public class ApmConfig {
	/**
	 * 全局配置
	 */
	public int apmSwitch = -1;
	public long servertime;
	public String clientip;
	/**
	 * The setter stores the given set itself with no copy, and the getter returns that same
	 * object, so later changes by the caller show through here.
	 */
	public Set<String> apmResponseApiUrl;
	/**
	 * Null until setHostConfigList is called; the getter hands back the stored list as is.
	 */
	public List<HostConfig> hostConfigs;
	public boolean checkLogEnabled;

	/**
	 * ANR配置
	 */
	public int anrSwitch = -1;
	/**
	 * Read back through getTimeoutInterval rather than a getter named after the field; it stays 0
	 * until set.
	 */
	public int limitedTime;
	public LogConfig anrConfig;

	/**
	 * WebView配置
	 */
	public int webviewSwitch = -1;
	public LogConfig webviewConfig;

	/**
	 * Independent of webviewSwitch, so WebView reporting and WebView error reporting can each be
	 * on while the other is off.
	 */
	public int webviewErrorSwitch = -1;
	public LogConfig webviewErrorConfig;

	/**
	 * 崩溃配置
	 */
	public int crashSwitch = -1;
	public LogConfig crashConfig;

	/**
	 * 网络类数据配置
	 */
	// 总开关
	public int netdiagnoSwitch = -1;

	/**
	 * Default 1285 is 1024 + 256 + 4 + 1, setting bits 0, 2, 8 and 10, so by the readers below
	 * small ping and traceroute are on for IPv4 and IPv6 while both big pings are off.
	 */
	public int pingGateStates = 1285;
	/**
	 * Stays 0 until setNetdiagnoInterval is called; no unit is given here.
	 */
	public int netdiagnoInterval;
	public Set<String> netdiagnoDomains;

	/**
	 * 边缘检测线路配置
	 */
	public Set<String> detectDomains;

	public LogConfig netdiagnoConfig;

	/**
	 * No setter validates its input, so any int is accepted as a switch value, but only 1 turns
	 * the feature on.
	 */
	public ApmConfig setApmSwitch(int apmSwitch) {
		this.apmSwitch = apmSwitch;
		return this;
	}

	public ApmConfig setServertime(long servertime) {
		this.servertime = servertime;
		return this;
	}

	public ApmConfig setClientip(String clientip) {
		this.clientip = clientip;
		return this;
	}

	public ApmConfig setApmResponseApiUrl(Set<String> apmResponseApiUrl) {
		this.apmResponseApiUrl = apmResponseApiUrl;
		return this;
	}

	public ApmConfig setHostConfigList(List<HostConfig> hostConfigs) {
		this.hostConfigs = hostConfigs;
		return this;
	}

	public ApmConfig setAnrSwitch(int anrSwitch) {
		this.anrSwitch = anrSwitch;
		return this;
	}

	public ApmConfig setLimitedTime(int limitedTime) {
		this.limitedTime = limitedTime;
		return this;
	}

	public ApmConfig setAnrConfig(LogConfig anrConfig) {
		this.anrConfig = anrConfig;
		return this;
	}

	public ApmConfig setWebviewSwitch(int webviewSwitch) {
		this.webviewSwitch = webviewSwitch;
		return this;
	}

	public ApmConfig setWebviewConfig(LogConfig webviewConfig) {
		this.webviewConfig = webviewConfig;
		return this;
	}

	public ApmConfig setWebviewErrorSwitch(int webviewErrorSwitch) {
		this.webviewErrorSwitch = webviewErrorSwitch;
		return this;
	}

	public ApmConfig setWebviewErrorConfig(LogConfig webviewErrorConfig) {
		this.webviewErrorConfig = webviewErrorConfig;
		return this;
	}

	public ApmConfig setCrashSwitch(int crashSwitch) {
		this.crashSwitch = crashSwitch;
		return this;
	}

	public ApmConfig setCrashConfig(LogConfig crashConfig) {
		this.crashConfig = crashConfig;
		return this;
	}

	public ApmConfig setNetdiagnoSwitch(int netdiagnoSwitch) {
		this.netdiagnoSwitch = netdiagnoSwitch;
		return this;
	}

	/**
	 * Replaces the whole mask rather than one flag, so to change a single probe the caller must
	 * combine bits, e.g. 1285 | 2 = 1287 keeps the defaults and also turns on IPv4 big ping.
	 */
	public ApmConfig setNetdiagnoPingState(int pingGateStates) {
		this.pingGateStates = pingGateStates;
		return this;
	}

	public ApmConfig setNetdiagnoInterval(int netdiagnoInterval) {
		this.netdiagnoInterval = netdiagnoInterval;
		return this;
	} 

	public ApmConfig setNetdiagnoDomains(Set<String> netdiagnoDomains) {
		this.netdiagnoDomains = netdiagnoDomains;
		return this;
	}

	public ApmConfig setDetectDomains(Set<String> detectDomains) {
		this.detectDomains = detectDomains;
		return this;
	}

	public ApmConfig setNetdiagnoConfig(LogConfig netdiagnoConfig) {
		this.netdiagnoConfig = netdiagnoConfig;
		return this;
	}

	public ApmConfig setCheckLogEnabled(boolean flag) {
		this.checkLogEnabled = flag;
		return this;
	}

	/*
	 * 读取配置：开关为 1 时开启
	 */
	public boolean isAPMEnable() {
		// A switch of 0, -1 or 2 all give false here; only the exact value 1 enables the feature.
		return apmSwitch == 1;
	}

	public long getServerTime() {
		return servertime;
	}

	public String getClientIp() {
		return clientip;
	}

	public Set<String> getApmResponseApiUrl() {
		return apmResponseApiUrl;
	}

	public List<HostConfig> getHostConfigList() {
		return hostConfigs;
	}

	public boolean isCheckLogEnabled() {
		return checkLogEnabled;
	}

	public boolean isANREnable() {
		return anrSwitch == 1;
	}

	/**
	 * Returns limitedTime under a different name; callers looking for the ANR limit use this
	 * method.
	 */
	public int getTimeoutInterval() {
		return limitedTime;
	}

	public LogConfig getAnrConfig() {
		return anrConfig;
	}

	public boolean isWebviewEnable() {
		return webviewSwitch == 1;
	}

	public LogConfig getWebviewConfig() {
		return webviewConfig;
	}

	public boolean isWebviewErrorEnable() {
		return webviewErrorSwitch == 1;
	}

	public LogConfig getWebviewErrorConfig() {
		return webviewErrorConfig;
	}

	public boolean isCrashEnable() {
		return crashSwitch == 1;
	}

	public LogConfig getCrashConfig() {
		return crashConfig;
	}

	public boolean isNetdiagnoEnable() {
		return netdiagnoSwitch == 1;
	}

	public int getNetdiagnoInterval() {
		return netdiagnoInterval;
	}

	public Set<String> getNetdiagnoDomains() {
		return netdiagnoDomains;
	}

	public Set<String> getDetectDomains() {
		return detectDomains;
	}

	public LogConfig getNetdiagnoConfig() {
		return netdiagnoConfig;
	}

	/*
	 * pingGateStates 的位：0-2 为 IPv4 的小包 ping、大包 ping、traceroute，8-10 为 IPv6 的同样三项
	 */
	public boolean isEnablePingSmall() {
		// Bit 0 is the IPv4 small ping flag; with the default 1285, 1285 & 1 = 1, so this returns
		// true.
		return (pingGateStates & 1) != 0;
	}

	public boolean isEnablePingBig() {
		// 1 << 1 is 2; with the default 1285, 1285 & 2 = 0, so IPv4 big ping is off unless the
		// mask is changed.
		return (pingGateStates & (1 << 1)) != 0;
	}

	public boolean isEnableTracerRoute() {
		return (pingGateStates & (1 << 2)) != 0;
	}

	public boolean isEnablePing6Small() {
		// 1 << 8 is 256; the IPv6 flags start at bit 8, so setting only the low byte never enables
		// any IPv6 probe.
		return (pingGateStates & (1 << 8)) != 0;
	}

	public boolean isEnablePing6Big() {
		return (pingGateStates & (1 << 9)) != 0;
	}

	public boolean isEnableTracerRoute6() {
		return (pingGateStates & (1 << 10)) != 0;
	}

	/**
	 * Sample rate and report rule for one kind of log; instances are shared by reference wherever
	 * they are set.
	 */
	public static class LogConfig {
		/**
		 * 日志写入采样率
		 */
		public double sampleRate;
		/**
		 * 日志上报触达规则
		 */
		public String rule;

		/**
		 * Leaves sampleRate at 0.0 and rule null, unlike the defaults HostConfig creates on its
		 * own.
		 */
		public LogConfig() {
			super();
		}

		public LogConfig(double sampleRate, String rule) {
			super();
			this.sampleRate = sampleRate;
			this.rule = rule;
		}

		public LogConfig setSampleRate(double sampleRate) {
			this.sampleRate = sampleRate;
			return this;
		}

		public LogConfig setRule(String rule) {
			this.rule = rule;
			return this;
		}
	}

	public static class HostConfig {
		public String host;
		public String path;
		/**
		 * Private, unlike host and path, so reads must go through the getters that supply
		 * defaults.
		 */
		private LogConfig networkConfig;
		private LogConfig errorConfig;

		public HostConfig() {
			super();
		}

		public HostConfig(String host, String path) {
			super();
			this.host = host;
			this.path = path;
		}

		public HostConfig(String host, String path, LogConfig networkConfig, LogConfig errorConfig) {
			super();
			this.host = host;
			this.path = path;
			this.networkConfig = networkConfig;
			this.errorConfig = errorConfig;
		}

		public HostConfig setHost(String host) {
			this.host = host;
			return this;
		}

		public HostConfig setPath(String path) {
			this.path = path;
			return this;
		}

		public HostConfig setNetworkConfig(LogConfig networkConfig) {
			this.networkConfig = networkConfig;
			return this;
		}

		public HostConfig setErrorConfig(LogConfig errorConfig) {
			this.errorConfig = errorConfig;
			return this;
		}

		public LogConfig getNetworkConfig() {
			// On the first read with no value set, a LogConfig(0.5, "noinstant") is stored and
			// returned, and later reads get that same instance; calling setNetworkConfig(null)
			// makes the next read create a fresh default.
			if (networkConfig == null) {
				return this.networkConfig = new LogConfig(0.5, "noinstant");
			}
			return this.networkConfig;
		}

		public LogConfig getErrorConfig() {
			if (errorConfig == null) {
				// Error logs default to a full sample rate of 1 with the "instant" rule, unlike
				// the 0.5 rate used for network logs.
				return this.errorConfig = new LogConfig(1, "instant");
			}
			return this.errorConfig;
		}

	}

}
