/*
 * Tests the bridge between the voice chat plugin events and the WebSocket endpoints. Microphone
 * and entity-sound events are fired straight into the host's event bus, and the JSON each
 * EndpointStandIn receives is checked for type, order and content. The other way, messages
 * broadcast from an endpoint must become audio channels on the server API, whose recorded frames,
 * whispering and distance the tests read. Further tests cover reconnect timing, removal, setup
 * naming and the heard-audio telemetry drain.
 */
package com.example.audiolink.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.audiolink.HostTest;
import com.example.audiolink.MainMod;
import com.example.audiolink.api.AudioTelemetryApi;
import com.example.audiolink.config.EndpointConfig;
import com.example.audiolink.config.ServerConfig;
import com.google.gson.JsonObject;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.EntitySoundPacketEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import example.EndpointStandIn;
import example.ExampleHost;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

import org.java_websocket.WebSocket;
import org.junit.jupiter.api.Test;

class VoiceBridgeTest extends HostTest {
    /**
     * One list shared by all tests, so a test that reads it by index clears it first.
     */
    private static final List<EntityAudioChannel> CHANNELS = ExampleHost.VOICECHAT.channels();
    private static final String START = "{\"type\":\"voice_start\"}";
    private static final String STOP = "{\"type\":\"voice_stop\"}";

    private static EndpointConfig endpoint(String playerName, EndpointStandIn endpoint) {
        // The player name doubles as the endpoint id, which is why connected() is called with
        // player names here.
        return new EndpointConfig(playerName, playerName, "127.0.0.1", endpoint.getPort(), true);
    }

    private static VoicechatConnection connection(class_3222 player) {
        return new VoicechatConnection(ExampleHost.VOICECHAT.fromServerPlayer(player));
    }

    private static void speak(class_3222 speaker, int data) {
        // The given number is the whole payload, so a frame's content tells which call produced
        // it.
        ExampleHost.VOICECHAT_EVENTS.fire(new MicrophonePacketEvent(connection(speaker), new MicrophonePacket(false, new byte[] {(byte) data})));
    }

    private static void sound(String source, class_3222 speaker, long sequence) {
        ExampleHost.VOICECHAT_EVENTS.fire(new EntitySoundPacketEvent(source, null,
                new EntitySoundPacket(speaker.method_5667(), sequence, false, new byte[] {(byte) sequence})));
    }

    private static List<String> types(EndpointStandIn endpoint) {
        return endpoint.received.stream().map(message -> message.get("type").getAsString()).toList();
    }

    private static List<JsonObject> frames(EndpointStandIn endpoint) {
        return endpoint.received.stream().filter(message -> message.get("type").getAsString().equals("voice_frame")).toList();
    }

    private static String frame(String opusBase64, boolean whispering) {
        // Sequence is fixed at 1; only the payload and whispering vary.
        return "{\"type\":\"voice_frame\",\"sequence\":1,\"opus_data_base64\":\"" + opusBase64 + "\",\"whispering\":" + whispering + "}";
    }

    @Test
    void endpointsConnectRetryOnlyAfterTheWaitAndCloseWhenDisabledOrRemoved() throws Exception {
        EndpointStandIn first = startEndpoint("Player");
        EndpointStandIn second = startEndpoint("Player");
        EndpointStandIn extra = startEndpoint("Player");
        EndpointConfig extraConfig = new EndpointConfig("extra", "Player", "127.0.0.1", extra.getPort(), true);
        start(endpoint("Player", first), extraConfig);
        waitFor(() -> connected("Player") && connected("extra"));
        // The endpoint side drops the link; the service must then hold off before dialling again.
        first.getConnections().forEach(WebSocket::close);
        waitFor(() -> !connected("Player"));
        // Half a second of ticking with the endpoint still listening, so an early reconnect would
        // show up in its connections.
        long windowEnd = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > windowEnd);
        assertTrue(first.getConnections().isEmpty(), "no retry within 30 s of the close");

        // Pointing the Player id at the second endpoint connects within the ten-second wait, so a
        // changed config is not held back by the retry delay.
        MainMod.getService().applyConfig(new ServerConfig(List.of(endpoint("Player", second), extraConfig)));
        waitFor(() -> connected("Player"));
        // The same id switched off must close its connection, and the empty config then closes the
        // extra one.
        MainMod.getService().applyConfig(new ServerConfig(List.of(new EndpointConfig("Player", "Player", "127.0.0.1", second.getPort(), false), extraConfig)));
        waitFor(() -> second.getConnections().isEmpty());
        MainMod.getService().applyConfig(ServerConfig.empty());
        waitFor(() -> extra.getConnections().isEmpty());
    }

    @Test
    void setupNamesThePlayerIgnoringCaseAndFallsBackToTheConfiguredName() throws Exception {
        // The endpoint is given "player" while the config says "Player", so the match must ignore
        // case.
        EndpointStandIn agent = startEndpoint("player");
        start(endpoint("Player", agent));
        waitFor(() -> connected("Player"));
        // A setup naming someone who is not online leaves the endpoint reporting disconnected.
        agent.broadcast("{\"type\":\"setup\",\"player_name\":\"Someone\"}");
        waitFor(() -> !connected("Player"));
        // A setup without player_name falls back to the configured name and reports connected
        // again.
        agent.broadcast("{\"type\":\"setup\"}");
        waitFor(() -> connected("Player"));
        // Once the bound player leaves, the status is false at once, with no tick.
        host.server.method_3760().leave(host.player);
        assertFalse(connected("Player"), "the bound player is offline");
    }

    @Test
    void microphonePacketsReachOtherPlayersInRangeAndStopWhenIdle() throws Exception {
        EndpointStandIn listener = startEndpoint("Player");
        EndpointStandIn own = startEndpoint("Bob");
        EndpointStandIn far = startEndpoint("Carl");
        EndpointStandIn elsewhere = startEndpoint("Dana");
        start(endpoint("Player", listener), endpoint("Bob", own), endpoint("Carl", far), endpoint("Dana", elsewhere));
        // Carl is placed 49 beyond Bob's 48 and Dana in another world object; the asserts below
        // require that neither they nor Bob's own endpoint hear Bob.
        class_3222 bob = host.join("Bob", 0, host.world, 48);
        host.join("Carl", 0, host.world, 48 + 49);
        host.join("Dana", 0, new Object(), 48);
        waitFor(() -> connected("Player") && connected("Bob") && connected("Carl") && connected("Dana"));

        speak(bob, 1);
        // Taken between the two packets, so the gap to the stop measures idle time after the last
        // one.
        long lastPacketAt = System.currentTimeMillis();
        speak(bob, 2);
        waitFor(() -> types(listener).contains("voice_stop"));
        // The stop comes no sooner than 350 ms after the last packet.
        assertTrue(System.currentTimeMillis() - lastPacketAt >= 350);
        // One session: a start, a frame per packet, then one stop that carries the last sequence,
        // 2.
        assertEquals(List.of("voice_start", "voice_frame", "voice_frame", "voice_stop"), types(listener));
        assertEquals("Bob", listener.received.get(0).get("speaker_name").getAsString());
        assertEquals(List.of(1, 2), frames(listener).stream().map(frame -> frame.get("sequence").getAsInt()).toList());
        assertEquals(2, listener.received.get(3).get("last_sequence").getAsInt());

        // Speaking after the stop opens a new session, start then frame for six messages in all,
        // with frame numbering back at 1.
        speak(bob, 3);
        waitFor(() -> listener.received.size() == 6);
        assertEquals(1, listener.received.get(5).get("sequence").getAsInt(), "a new session after the stop");
        assertEquals(List.of(), own.received);
        assertEquals(List.of(), far.received);
        assertEquals(List.of(), elsewhere.received);
    }

    @Test
    void pluginSoundsAreForwardedOncePerSequenceAndOtherSourcesIgnored() throws Exception {
        EndpointStandIn listener = startEndpoint("Player");
        start(endpoint("Player", listener));
        class_3222 bob = host.join("Bob", 0, host.world, 5);
        waitFor(() -> connected("Player"));
        // 5, 5 again, then 3 and 4, which are below it, then 6: only the first 5 and the 6 go out,
        // so a sequence not above the last one sent is dropped.
        for (long sequence : new long[] {5, 5, 3, 4, 6}) {
            sound("plugin", bob, sequence);
        }
        // The "proximity" source is not forwarded, so 7 never appears.
        sound("proximity", bob, 7);
        waitFor(() -> types(listener).contains("voice_stop"));
        assertEquals("Bob", listener.received.get(0).get("speaker_name").getAsString());
        assertEquals(List.of("BQ==", "Bg=="), frames(listener).stream().map(frame -> frame.get("opus_data_base64").getAsString()).toList());
    }

    @Test
    void agentSpeechPlaysAtItsPlayerInTheOrderItWasSent() throws Exception {
        EndpointStandIn agent = startEndpoint("Player");
        start(endpoint("Player", agent));
        waitFor(() -> connected("Player"));
        CHANNELS.clear();
        // Among valid messages are non-JSON text, an unknown type and a frame whose base64 does
        // not decode; each is skipped, leaving AQI= and AwQ= on the channel.
        for (String message : List.of(START, frame("AQI=", true), "not json", "{\"type\":\"dance\"}", frame("%%%", true), frame("AwQ=", true), STOP)) {
            agent.broadcast(message);
        }
        // STOP flushes the channel, which is what the wait keys on.
        waitFor(() -> CHANNELS.size() == 1 && CHANNELS.get(0).isFlushed());
        EntityAudioChannel channel = CHANNELS.get(0);
        // Played from the endpoint's own player, whispering as the frames asked, at the API's
        // voice chat distance of 48.
        assertEquals(host.player.method_5667(), channel.getEntity().getUuid());
        assertTrue(channel.isWhispering());
        assertEquals(48.0F, channel.getDistance());
        assertEquals(List.of("AQI=", "AwQ="), channel.sent().stream().map(Base64.getEncoder()::encodeToString).toList());
        assertTrue(connected("Player"), "skipped messages leave the connection open");

        // An interrupt after one frame flushes that channel; the next frame opens a third channel
        // without a new start.
        for (String message : List.of(START, frame("BQ==", false), "{\"type\":\"interrupt\"}", frame("Bg==", false))) {
            agent.broadcast(message);
        }
        waitFor(() -> CHANNELS.size() == 3);
        assertFalse(CHANNELS.get(1).isWhispering());
        assertEquals(1, CHANNELS.get(1).sent().size());
        assertTrue(CHANNELS.get(1).isFlushed(), "dropped by the interrupt");
        assertEquals(1, CHANNELS.get(2).sent().size());
    }

    @Test
    void telemetryDrainsWhatEachEndpointsPlayerHeard() throws Exception {
        EndpointStandIn listener = startEndpoint("Player");
        start(endpoint("Player", listener));
        class_3222 bob = host.join("Bob", 0, host.world, 5);
        waitFor(() -> connected("Player"));
        speak(bob, 1);
        speak(bob, 2);
        // Keyed by "Player", which is both this endpoint's id and its player name.
        Map<String, Object> heard = AudioTelemetryApi.drainHeardAudioSnapshot();
        Map<?, ?> player = (Map<?, ?>) heard.get("Player");
        // The key order is checked too, so the map must keep insertion order.
        assertEquals(List.of("player_name", "host", "port", "agent_id", "heard_packets"), List.copyOf(player.keySet()));
        assertEquals(List.of("Player", "127.0.0.1", listener.getPort(), "echo-Player"), List.of(player.get("player_name"), player.get("host"), player.get("port"), player.get("agent_id")));
        List<?> packets = (List<?>) player.get("heard_packets");
        assertEquals(2, packets.size());
        assertEquals("Bob", ((Map<?, ?>) packets.get(0)).get("speaker_name"));
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {2}), ((Map<?, ?>) packets.get(1)).get("opus_data_base64"));
        // A second drain is empty, so draining removes what it returned.
        assertEquals(Map.of(), AudioTelemetryApi.drainHeardAudioSnapshot());
    }
}
