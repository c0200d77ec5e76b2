/*
 * Robolectric test that starts the agent with network diagnosis limited to small IPv4 pings of
 * localhost, then checks the uploaded _netdiagno event. It scans up to three uploads from the mock
 * log server, queuing a success reply after each, and keeps the attribute object of the IPv4
 * event. The assertions expect the domain, and expect big pings and traceroute to be reported as
 * switched off.
 */
package com.calridex.agent.android.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.sina.heimao.simalog.Uploads;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TracerRouteTest {

    @Test
    public void diagnosisPingsTheDomainAndReportsIt() throws Exception {
        MockWebServer logServer = Uploads.startLogServer();
        // A reply is queued before start so the agent's first upload gets a success body.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // 间隔没有配置（0），只开 IPv4 小包 ping
        SinaAppAgent.start(RuntimeEnvironment.getApplication(), new ApmConfig()
                .setApmSwitch(1)
                .setNetdiagnoSwitch(1)
                .setNetdiagnoPingState(1)
                .setDetectDomains(Collections.singleton("localhost"))
                .setNetdiagnoDomains(Collections.singleton("localhost"))
                .setNetdiagnoConfig(new ApmConfig.LogConfig(1, "instant")));

        JSONObject event = null;
        // Three attempts allow for earlier uploads holding other events. The loop stops as soon as
        // the IPv4 event is found.
        for (int i = 0; i < 3 && event == null; i++) {
            Uploads upload = Uploads.take(logServer);
            // A fresh reply is queued after each taken upload so the agent's next upload also gets
            // an answer.
            logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
            for (JSONObject candidate : upload.events) {
                // Events are matched on ek and on the attribute type, so an IPv6 result or another
                // event in the same upload is skipped.
                if ("_netdiagno".equals(candidate.getString("ek"))
                        && "IPv4".equals(candidate.getJSONObject("attribute").getString("type"))) {
                    event = candidate.getJSONObject("attribute");
                }
            }
        }
        assertNotNull(event);
        assertEquals("localhost", event.getString("domain"));
        assertEquals("switch off", event.getString("ping_big"));
        assertEquals("switch off", event.getString("traceroute"));
        logServer.shutdown();
    }
}
