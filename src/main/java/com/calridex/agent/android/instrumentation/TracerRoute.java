/*
 * Runs periodic network diagnostics against a set of hosts. A single-thread scheduler fires
 * mDiagnoTask. When the agent configuration allows it and no earlier round is still running, that
 * task merges the IPv4 and IPv6 host maps into one PingDomain per host in mDomains and hands each
 * to a ten-thread pool. Each DiagnoRunnable shells out to ping or ping6 for small and large packet
 * runs plus a TTL-stepped trace, then sends the text results through HarvestSima. mDomains also
 * marks a round in progress: each runnable removes its host, and the last one to finish
 * reschedules the timer.
 */
package com.calridex.agent.android.instrumentation;

import android.text.TextUtils;

import com.sina.snbaselib.log.SinaLog;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.util.Util;

import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton: get it with getInstance() and call start() to begin rounds; diagnoFuture and
 * mExecutor are static, so the schedule is shared by the whole process.
 */
public class TracerRoute {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile TracerRoute instance = null;
    /**
     * Handle to the current periodic schedule; null means not started or stopped. start() and
     * stop() test it, and DiagnoRunnable replaces it at the end of each round.
     */
    private static Future diagnoFuture = null;
    /**
     * Runs only mDiagnoTask; the probes run on executor, so a slow round doesn't hold this thread.
     */
    private static final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Keyed and valued by host name, so each host appears once however often it is added.
     */
    private ConcurrentHashMap<String, String> mTargetHosts = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> mTargetIPv6Hosts = new ConcurrentHashMap<String, String>();

    private final static String IPv6 = "IPv6";
    private final static String IPv4 = "IPv4";

    /**
     * 10 * 60 * 1000 = 600000 ms, the fallback interval of ten minutes.
     */
    private final static long DIAGNO_PERIOD_MS = 10 * 60 * 1000;

    /**
     * At most ten hosts are probed at once; further hosts queue in the pool.
     */
    private final static int THREAD_COUNT = 10;

    /**
     * Any disabled switch, or an unfinished round, makes this tick do nothing, and a later tick
     * tries again.
     */
    private Runnable mDiagnoTask = new Runnable() {
        @Override
        public void run() {
            if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
                return;
            }
            if (!SinaAppAgent.agentConfiguration.isNetdiagnoEnable()) {
                return;
            }
            // checkDiagno is true only when mDomains is empty, so a tick arriving while hosts are
            // still being probed is skipped rather than starting an overlapping round.
            if (!checkDiagno()) {
                return;
            }
            diagnoAll();
        }
    };

    private TracerRoute() {
    }

    public static TracerRoute getInstance() {
        if (instance == null) {
            synchronized (TracerRoute.class) {
                if (instance == null) {
                    instance = new TracerRoute();
                }
            }
        }
        return instance;
    }

    /**
     * A second call while scheduled has no effect. Configured detect domains go into both maps, so
     * each is probed over IPv4 and IPv6 if isIncludedDomain lets it through.
     */
    public void start() {
        if (null != diagnoFuture) {
            return;
        }
        Set<String> sTmp = SinaAppAgent.agentConfiguration.getDetectDomains();
        if (sTmp != null) {
            for (String host : sTmp) {
                mTargetHosts.put(host, host);
                mTargetIPv6Hosts.put(host, host);
            }
        }
        // Initial delay 0 runs the first round at once; later rounds are moved by DiagnoRunnable
        // when a round ends.
        diagnoFuture = mExecutor.scheduleAtFixedRate(mDiagnoTask, 0, getDiagnoInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * Configured in minutes, e.g. 5 gives 5 * 60 * 1000 = 300000 ms; an unset interval (0) means
     * DIAGNO_PERIOD_MS.
     */
    private static long getDiagnoInterval() {
        long interval = SinaAppAgent.agentConfiguration.getNetdiagnoInterval() * 60 * 1000L;//Minute convert Millisecond
        // A negative configured value also falls back to the default.
        return interval > 0 ? interval : DIAGNO_PERIOD_MS;
    }

    /**
     * Cancels with interruption of a running mDiagnoTask; DiagnoRunnables already on executor keep
     * running, and with diagnoFuture null the last of them won't reschedule.
     */
    public void stop() {
        if (null == diagnoFuture) {
            return;
        }
        diagnoFuture.cancel(true);
        diagnoFuture = null;
    }

    public void add(String url) {
        String hostName = getHostNameByUrl(url);
        if (hostName != null && !"".equals(hostName)) {
            // putIfAbsent keeps a single entry even if two threads pass the containsKey check
            // together.
            if (!mTargetHosts.containsKey(hostName)) {
                mTargetHosts.putIfAbsent(hostName, hostName);
            }
        }
    }

    public void addIPv6(String url) {
        String hostName = getHostNameByUrl(url);
        if (hostName != null && !"".equals(hostName)) {
            if (!mTargetIPv6Hosts.containsKey(hostName)) {
                mTargetIPv6Hosts.putIfAbsent(hostName, hostName);
            }
        }
    }

    /**
     * Returns "" for empty input or when java.net.URL can't parse the text (for example a bare
     * host with no protocol), so callers need only an empty check.
     */
    private String getHostNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String hostName = "";
        try {
            URL uri = new URL(url);
            hostName = uri.getHost();
        } catch (Exception e) {
            SinaLog.e(e, "getHostNameByUrl exception. url:" + url);
            e.printStackTrace();
        }
        return hostName;
    }

    /**
     * A host found in both maps shares one PingDomain with both flags, so one runnable probes it
     * over IPv4 and then IPv6. E.g. with a.example.com in both maps and b.example.com only in the
     * IPv6 map, two runnables are submitted, the first with both flags set.
     */
    private void diagnoAll() {
        for (String domain : mTargetHosts.keySet()) {
            if (!TextUtils.isEmpty(domain) && isIncludedDomain(domain)) {//filter
                // Entries put by the first loop are picked up again here, which is how a host
                // gains the second flag.
                PingDomain pd = mDomains.get(domain);
                if (pd == null) {
                    pd = new PingDomain(domain);
                }
                pd.isPingIPv4 = true;
                mDomains.put(domain, pd);
            }
        }
        for (String domain : mTargetIPv6Hosts.keySet()) {
            if (!TextUtils.isEmpty(domain) && isIncludedDomain(domain)) {
                PingDomain pd = mDomains.get(domain);
                if (pd == null) {
                    pd = new PingDomain(domain);
                }
                pd.isPingIPv6 = true;
                mDomains.put(domain, pd);
            }
        }
        if (mDomains.size() > 0) {
            for (String domain : mDomains.keySet()) {
                // Runnables started earlier in this loop may already have removed their key, so
                // get can return null here.
                PingDomain pd = mDomains.get(domain);
                diagno(pd);
            }
        }
    }

    /**
     * Substring match against the configured diagnosis domains: with "example.com" configured,
     * both "api.example.com" and "example.com.cn" pass. A null or empty set passes nothing, so no
     * host is probed.
     */
    private static boolean isIncludedDomain(String domain) {
        Set<String> domains = SinaAppAgent.agentConfiguration.getNetdiagnoDomains();
        if (domains == null || domains.size() == 0) {
            return false;
        }
        for (String s : domains) {
            if (domain.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * Hosts of the current round; empty means no round is running, which checkDiagno and the
     * rescheduling in DiagnoRunnable rely on.
     */
    private Map<String,PingDomain> mDomains = new ConcurrentHashMap<>();
    /**
     * Flags choose which address families a host is probed over; both may be set.
     */
    private static class PingDomain{
        String mDomain;
        boolean isPingIPv4 = false;
        boolean isPingIPv6 = false;
        PingDomain(String domain){
            this.mDomain = domain;
        }
    }
    private void diagno(PingDomain pd) {
        // Null arrives when the host was removed between keySet and get in diagnoAll.
        if(pd == null){
            return;
        }
        DiagnoRunnable mRunnable = new DiagnoRunnable(pd, mDomains);
        executor.execute(mRunnable);
    }
    /**
     * Probes one host on a pool thread, IPv4 first, then IPv6, each only if its flag is set, and
     * finally removes the host so the round can end.
     */
    private class DiagnoRunnable implements Runnable{
        private PingDomain domain;
        private Map<String,PingDomain> domains;
        private String hostName;
        public DiagnoRunnable(PingDomain domain,Map<String,PingDomain> domains){
            this.domain = domain;
            this.domains = domains;
            this.hostName = domain.mDomain;
        }
        @Override
        public void run() {
            diagnoIPv4();
            diagnoIPv6();
            // Removal happens even when a probe fails, since both probe methods catch their own
            // exceptions.
            mDomains.remove(domain.mDomain);
            // The fixed-rate schedule is replaced with one whose first run is a full interval from
            // now, so the next round starts one interval after the slowest host finished, not
            // after the round began.
            // Hosts finishing together reschedule one after the other, so each cancels the schedule
            // made before it and only one remains.
            synchronized (TracerRoute.class) {
                if(mDomains.size() == 0) {//diagnosis domain finish
                    // A null future means stop() ran during the round, so the last finisher leaves
                    // the schedule stopped instead of restarting it.
                    if (diagnoFuture == null) {
                        return;
                    }
                    stop();
                    // With the default, the next round starts 600000 ms after this point.
                    long interval = getDiagnoInterval();
                    diagnoFuture = mExecutor.scheduleAtFixedRate(mDiagnoTask, interval, interval, TimeUnit.MILLISECONDS);
                }
            }
        }
        /**
         * Each of the three steps can be switched off, in which case its field reads "switch off"
         * instead of command output; an exception in any step drops the whole IPv4 report for this
         * host.
         */
        private void diagnoIPv4() {
            if (!domain.isPingIPv4) {
                return;
            }
            try {
                String pingSmall = "";
                if (!SinaAppAgent.agentConfiguration.isEnablePingSmall()) {
                    pingSmall = "switch off";
                } else {
                    // The small run sends 10 requests of 64 bytes; the large run sends 3 requests
                    // of 1024 bytes.
                    pingSmall = Util.execCmd(String.format("ping -c %d -s %d %s", 10, 64, hostName));
                }
                String pingBig = "";
                if (!SinaAppAgent.agentConfiguration.isEnablePingBig()) {
                    pingBig = "switch off";
                } else {
                    pingBig = Util.execCmd(String.format("ping -c %d -s %d %s", 3, 1024, hostName));// 1024 --> 1KB
                }
                String trace = "";
                if (!SinaAppAgent.agentConfiguration.isEnableTracerRoute()) {
                    trace = "switch off";
                } else {//trace route
                    trace = TraceRoute.execTrace(hostName, IPv4);
                }
                if(domains != mDomains){
                    return;
                }
                HarvestSima.send(new NetDiagno(IPv4, hostName, pingSmall, pingBig, trace));
            } catch (Exception e) {
                SinaLog.e(e, "diagnoIPv4 Exception");
                e.printStackTrace();
            }
        }

        /**
         * Same sequence as diagnoIPv4, but with ping6, the IPv6 switches and an IPv6 tag on the
         * report.
         */
        private void diagnoIPv6() {
            if (!domain.isPingIPv6) {
                return;
            }
            try {
                String pingSmall = "";
                if (!SinaAppAgent.agentConfiguration.isEnablePing6Small()) {
                    pingSmall = "switch off";
                } else {
                    pingSmall = Util.execCmd(String.format("ping6 -c %d -s %d %s", 10, 64, hostName));
                }
                String pingBig = "";
                if (!SinaAppAgent.agentConfiguration.isEnablePing6Big()) {
                    pingBig = "switch off";
                } else {
                    pingBig = Util.execCmd(String.format("ping6 -c %d -s %d %s", 3, 1024, hostName));// 1024 --> 1KB
                }
                String trace = "";
                if (!SinaAppAgent.agentConfiguration.isEnableTracerRoute6()) {
                    trace = "switch off";
                } else {//trace route
                    trace = TraceRoute.execTrace(hostName, IPv6);
                }
                if(domains != mDomains){
                    return;
                }
                HarvestSima.send(new NetDiagno(IPv6, hostName, pingSmall, pingBig, trace));
            } catch (Exception e) {
                SinaLog.e(e, "diagnoIPv6 Exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when no round is in progress.
     */
    private boolean checkDiagno(){
        if(mDomains.size() == 0){
            return true;
        }
        return false;
    }
    /**
     * Builds a route by raising the ping TTL one hop at a time, reading which address answered at
     * each step.
     */
    private static class TraceRoute {
        private static final String MATCH_TRACE_IP = "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}";
        /**
         * Accepts lowercase hex only, in full eight-group or "::"-compressed form.
         */
        private static final String MATCH_TRACE_IPV6 = "(?<=From )(?:([a-f0-9]{1,4}(:[a-f0-9]{1,4}){7}|[a-f0-9]{1,4}(:[a-f0-9]{1,4}){0,7}::[a-f0-9]{0,4}(:[a-f0-9]{1,4}){0,7}))";
        private static final String MATCH_PING_IP = "(?<=from ).*(?=: icmp_seq=1 ttl=)";
        private static final String MATCH_PING_TIME = "(?<=time=).*?ms";
        private static final Pattern PATTERN_TRACE = Pattern.compile(MATCH_TRACE_IP);
        private static final Pattern PATTERN_TRACE_V6 = Pattern.compile(MATCH_TRACE_IPV6);
        private static final Pattern PATTERN_IP = Pattern.compile(MATCH_PING_IP);
        private static final Pattern PATTERN_TIME = Pattern.compile(MATCH_PING_TIME);
//
//        ping6 ipv6 地址的格式如下：
//        2001:0DB8:0000:0000:0000:0000:1428:57ab
//        2001:0DB8:0000:0000:0000:0000:0000:0000
//        2001:0DB8::0000:1428:57ab //零压缩法
//        2001:0DB8:0:0:0:0:1428:57ab
//        2001:0DB8:0::0:1428:57ab
//        2001:0DB8::1428:57ab
//        前导 0 可以省略，比如0000 可以省略为 0，0DB8 可以省略为 DB8，但结尾的 0 不能省略

        private static String execTrace(String domain, String v) {
            StringBuilder builder = new StringBuilder();
            try {
                // Tries TTL 1 to 29; the loop ends early once full is set because the destination
                // answered.
                for (int i = 1, count = 30, full = 0; full == 0 && i < count; i++) {
                    String pingTemp;
                    Matcher matcher ;
                    if(IPv6.equals(v)) {
                        pingTemp = Util.execCmd(String.format("ping6 -c 1 -t %d %s", i, domain));
                        matcher = PATTERN_TRACE_V6.matcher(pingTemp);
                    }else{
                        pingTemp = Util.execCmd(String.format("ping -c 1 -t %d %s", i, domain));
                        matcher = PATTERN_TRACE.matcher(pingTemp);
                    }
                    // An intermediate router answered; pinging it once directly supplies this
                    // hop's time, and no time there gives a timeout row.
                    if (matcher.find()) {
                        String result = matcher.group();
                        String pingResultTemp;
                        if (IPv6.equals(v)) {
                            pingResultTemp = Util.execCmd(String.format("ping6 -c 1 %s", result));
                        }else{
                            pingResultTemp = Util.execCmd(String.format("ping -c 1 %s", result));
                        }
                        // Empty output from the direct ping ends the trace with the rows so far.
                        if(TextUtils.isEmpty(pingResultTemp)){
                            return builder.toString();
                        }
                        Matcher matcherTime = PATTERN_TIME.matcher(pingResultTemp);
                        if (matcherTime.find()) {
                            String group = matcherTime.group();
                            builder.append(i);
                            builder.append("\t\t");
                            builder.append(result);
                            builder.append("\t\t");
                            builder.append(group);
                            builder.append("\t");
                        } else {//ping timeout
                            builder.append(i);
                            builder.append("\t\t");
                            builder.append(result);
                            builder.append("\t\t timeout \t");
                        }
                        builder.append("\n");
                    } else {
                        Matcher matcherIP = PATTERN_IP.matcher(pingTemp);
                        if (matcherIP.find()) {
                            String ip = matcherIP.group();
                            // If the destination's reply has no time, no row is written, but the
                            // trace still ends.
                            Matcher matcherTime = PATTERN_TIME.matcher(pingTemp);
                            if (matcherTime.find()) {//last ip is ok. then we got it.
                                String group = matcherTime.group();
                                builder.append(i);
                                builder.append("\t\t");
                                builder.append(ip);
                                builder.append("\t\t");
                                builder.append(group);
                                builder.append("\t");
                            }
                            // the destination answered, so the trace is complete
                            full = 1;
                        } else {//dns fail or unknown error
                            // Empty output ends the trace; any other unmatched output is written
                            // as a timeout row, and the next TTL is tried.
                            if(TextUtils.isEmpty(pingTemp)){
                                return builder.toString();
                            }
                            builder.append(i);
                            builder.append("\t\t");
                            builder.append(" timeout ");
                            builder.append("\t");
                            builder.append("\n");
                        }
                    }
                }
            } catch (Exception e) {
                SinaLog.e(e, "execTrace Exception, hostName:"+domain+"; type:"+v);
                e.printStackTrace();
            }
            return builder.toString();
        }
    }
}
