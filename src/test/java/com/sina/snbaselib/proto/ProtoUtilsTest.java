/*
 * Round trips protobuf well-known types through ProtoUtils' JSON and Any helpers, and shows that
 * unpack needs the message class registered in MessageTypeRegistry first.
 */
package com.sina.snbaselib.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.Any;
import com.google.protobuf.Duration;
import com.google.protobuf.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoUtilsTest {

    @Test
    public void jsonAndAnyRoundTripThroughTheRegistry() {
        // 5,000,000 nanos is 5 ms, which the JSON form prints as a ".005" fraction of the second.
        Timestamp time = Timestamp.newBuilder().setSeconds(1700000000L).setNanos(5000000).build();
        String json = ProtoUtils.toJson(time);
        assertEquals("\"2023-11-14T22:13:20.005Z\"", json);
        assertEquals(time, ProtoUtils.fromJson(json, Timestamp.class));

        Duration duration = Duration.newBuilder().setSeconds(90).build();
        Any any = ProtoUtils.pack(duration);
        // Until Duration is registered, unpack returns null; after registerClass the same Any
        // unpacks to the original message.
        assertNull(ProtoUtils.unpack(any));
        MessageTypeRegistry.getInstance().registerClass(Duration.class);
        assertEquals(duration, ProtoUtils.unpack(any));
        // An Any prints as "@type" plus the packed message's own JSON form, here 90 seconds as
        // "90s".
        assertEquals("{\n  \"@type\": \"type.googleapis.com/google.protobuf.Duration\",\n  \"value\": \"90s\"\n}",
                ProtoUtils.toJson(any));
    }
}
