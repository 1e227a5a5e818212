package com.example.audiolink.voicechat;

import com.example.audiolink.CoreLog;
import com.example.audiolink.config.EndpointConfig;
import com.example.audiolink.config.ServerConfig;
import com.google.gson.Gson;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class AudioService {
    /**
     * A speaker with no packet for this long gets voice_stop at the next tick; with 20 ms frames
     * that is about 17 frames of silence.
     */
    private static final long SPEAKER_IDLE_STOP_MS = 350L;
    /**
     * Minimum gap between connect attempts for one endpoint, counted from the last attempt or from
     * the last close.
     */
    private static final long RECONNECT_INTERVAL_MS = 30_000L;
    private static final Gson GSON = new Gson();

    /**
     * Live client per endpoint key; applyConfig removes entries, and ensureEndpointConnections is
     * the only place that creates them.
     */
    private final Map<String, PythonEndpointClient> endpointClients = new ConcurrentHashMap<>();
    /**
     * Setup data each endpoint sent; its presence is required for the connected status and
     * supplies agent_id to drained snapshots.
     */
    private final Map<String, IncomingAudioContext> endpointContexts = new ConcurrentHashMap<>();
    /**
     * Inbound playback channel per endpoint, created lazily in playInboundFrame.
     */
    private final Map<String, EntityAudioChannel> inboundChannels = new ConcurrentHashMap<>();
    /**
     * Per endpoint, per speaker state for outbound streaming; removing an endpoint's map forces
     * voice_start again on the next frame.
     */
    private final Map<String, Map<UUID, SpeakerSession>> outboundSessions = new ConcurrentHashMap<>();
    /**
     * Heard-packet queues per endpoint, filled during delivery and emptied by
     * drainHeardAudioSnapshot.
     */
    private final Map<String, ConcurrentLinkedQueue<Map<String, Object>>> heardAudioBuffers = new ConcurrentHashMap<>();
    /**
     * Time of the last connect attempt or close per endpoint; a missing entry counts as 0, so
     * there is no wait.
     */
    private final Map<String, Long> lastConnectAttemptAt = new ConcurrentHashMap<>();
    /**
     * Highest forwarded sequence per plugin sender, kept until clear().
     */
    private final Map<UUID, Long> forwardedPluginSequences = new ConcurrentHashMap<>();

    private volatile MinecraftServer server;
    private volatile VoicechatServerApi voicechatServerApi;
    /**
     * Replaced as a whole on each applyConfig, so each loop works on one consistent endpoint list.
     */
    private volatile ServerConfig config = ServerConfig.empty();

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public void setVoicechatServerApi(VoicechatServerApi api) {
        this.voicechatServerApi = api;
    }

    /**
     * Stores the sanitized config, then reconciles clients without opening any: a disabled
     * endpoint loses its client, a client whose URI changed is closed along with that endpoint's
     * state, and keys no longer configured are dropped. New connections come from the next tick.
     */
    public void applyConfig(ServerConfig config) {
        this.config = config == null ? ServerConfig.empty() : config.sanitize();

        Map<String, EndpointConfig> wanted = new HashMap<>();
        for (EndpointConfig endpoint : this.config.endpoints()) {
            wanted.put(endpoint.endpointKey(), endpoint);
            // ConcurrentHashMap runs compute atomically per key, and returning null removes the
            // entry.
            endpointClients.compute(endpoint.endpointKey(), (key, current) -> {
                if (!endpoint.enabled()) {
                    closeClient(current);
                    return null;
                }
                String targetUri = "ws://" + endpoint.host() + ":" + endpoint.port();
                // Same host and port keeps the connection and its state, so changing only the
                // player name leaves the endpoint connected.
                if (current != null && current.getURI().toString().equals(targetUri)) {
                    return current;
                }
                closeClient(current);
                // The URI changed: per-endpoint state is dropped, and removing the attempt time
                // lets the next tick reconnect at once.
                endpointContexts.remove(key);
                closeChannel(inboundChannels.remove(key));
                outboundSessions.remove(key);
                lastConnectAttemptAt.remove(key);
                return null;
            });
        }

        // Removing while iterating is allowed on a ConcurrentHashMap key view; this pass drops
        // endpoints deleted from the config.
        for (String key : endpointClients.keySet()) {
            if (!wanted.containsKey(key)) {
                closeClient(endpointClients.remove(key));
                endpointContexts.remove(key);
                closeChannel(inboundChannels.remove(key));
                outboundSessions.remove(key);
                lastConnectAttemptAt.remove(key);
            }
        }
    }

    /**
     * Closes every client, flushes every channel and empties all maps, then unsets server and API
     * so later calls that check them return early.
     */
    public void clear() {
        for (PythonEndpointClient client : endpointClients.values()) {
            closeClient(client);
        }
        endpointClients.clear();
        endpointContexts.clear();
        lastConnectAttemptAt.clear();
        forwardedPluginSequences.clear();
        for (EntityAudioChannel channel : inboundChannels.values()) {
            closeChannel(channel);
        }
        inboundChannels.clear();
        outboundSessions.clear();
        heardAudioBuffers.clear();
        server = null;
        voicechatServerApi = null;
    }

    /**
     * A player name mismatch is only logged, but getConnectionStatusSnapshot then reports false;
     * "AbC" and "abc" still count as equal.
     */
    public void handleSetup(EndpointConfig endpoint, IncomingAudioContext context) {
        endpointContexts.put(endpoint.endpointKey(), context);
        if (!endpoint.playerName().equalsIgnoreCase(context.playerName())) {
            CoreLog.LOGGER.warn("Endpoint {} declared player {} but config expects {}",
                    endpoint.host(), context.playerName(), endpoint.playerName());
        }
    }

    /**
     * Removing and flushing the old channel makes the next frame of the new utterance create a
     * fresh one.
     */
    public void handleVoiceStart(EndpointConfig endpoint) {
        onServerThread(() -> closeChannel(inboundChannels.remove(endpoint.endpointKey())));
    }

    public void handleVoiceFrame(EndpointConfig endpoint, int sequence, String opusBase64, boolean whispering) {
        onServerThread(() -> playInboundFrame(endpoint, opusBase64, whispering));
    }

    /**
     * Flushes but keeps the channel, so later frames reuse it until start or interrupt removes it.
     */
    public void handleVoiceStop(EndpointConfig endpoint) {
        onServerThread(() -> {
            EntityAudioChannel channel = inboundChannels.get(endpoint.endpointKey());
            if (channel != null) {
                channel.flush();
            }
        });
    }

    public void handleInterrupt(EndpointConfig endpoint) {
        onServerThread(() -> closeChannel(inboundChannels.remove(endpoint.endpointKey())));
    }

    /**
     * Runs on the server thread behind what is already queued there, so frames, start, stop and
     * interrupt act in the order the endpoint sent them. Dropped while no server is set.
     */
    private void onServerThread(Runnable task) {
        // Read once into a local so a concurrent clear() cannot null it between the check and the
        // call.
        MinecraftServer currentServer = server;
        if (currentServer != null) {
            currentServer.execute(task);
        }
    }

    /**
     * Stamping the close time makes ensureEndpointConnections wait the full reconnect interval;
     * the closed client itself stays in endpointClients.
     */
    public void handleEndpointClosed(EndpointConfig endpoint) {
        endpointContexts.remove(endpoint.endpointKey());
        closeChannel(inboundChannels.remove(endpoint.endpointKey()));
        outboundSessions.remove(endpoint.endpointKey());
        lastConnectAttemptAt.put(endpoint.endpointKey(), System.currentTimeMillis());
    }

    /**
     * Returns early on empty audio, an unset server or a speaker the UUID lookup does not find.
     */
    public void handleMicrophonePacket(UUID speakerUuid, String speakerName, boolean whispering, byte[] opusData) {
        if (speakerUuid == null || opusData == null || opusData.length == 0) {
            return;
        }

        MinecraftServer currentServer = server;
        if (currentServer == null) {
            return;
        }

        class_3222 speaker = currentServer.method_3760().method_14602(speakerUuid);
        if (speaker == null) {
            return;
        }

        deliverToEligibleEndpoints(speaker, speakerUuid, speakerName, whispering, opusData);
    }

    public void handlePluginSoundPacket(VoicechatConnection senderConnection, EntitySoundPacket packet) {
        if (packet == null) {
            return;
        }

        byte[] opusData = packet.getOpusEncodedData();
        if (opusData == null || opusData.length == 0) {
            return;
        }

        UUID speakerUuid = packet.getSender();
        if (speakerUuid == null) {
            return;
        }

        // Duplicates are dropped per sender: with 7 forwarded, 5 or 7 is ignored and 8 is
        // forwarded and stored.
        long sequence = packet.getSequenceNumber();
        Long previous = forwardedPluginSequences.get(speakerUuid);
        if (previous != null && sequence <= previous) {
            return;
        }
        // Stored before the player lookup, so a packet from an offline speaker still advances the
        // mark.
        forwardedPluginSequences.put(speakerUuid, sequence);

        class_3222 speaker = resolvePlayerByUuid(speakerUuid);
        if (speaker == null) {
            return;
        }

        String speakerName = resolveSpeakerName(speakerUuid, senderConnection);
        deliverToEligibleEndpoints(speaker, speakerUuid, speakerName, packet.isWhispering(), opusData);
    }

    /**
     * Empties each configured endpoint's queue and returns only endpoints that heard something,
     * keyed by player name in config order; if two endpoints share a player name, the later one
     * replaces the earlier.
     */
    public Map<String, Object> drainHeardAudioSnapshot() {
        Map<String, Object> listeners = new LinkedHashMap<>();
        for (EndpointConfig endpoint : config.endpoints()) {
            // Creates the queue on first use so polling never meets null.
            ConcurrentLinkedQueue<Map<String, Object>> queue = heardAudioBuffers.computeIfAbsent(endpoint.endpointKey(), ignored -> new ConcurrentLinkedQueue<>());

            List<Map<String, Object>> packets = new ArrayList<>();
            Map<String, Object> item;
            // Packets offered after the last poll stay queued for the next drain.
            while ((item = queue.poll()) != null) {
                packets.add(item);
            }

            if (packets.isEmpty()) {
                continue;
            }

            IncomingAudioContext context = endpointContexts.get(endpoint.endpointKey());
            Map<String, Object> listenerData = new LinkedHashMap<>();
            listenerData.put("player_name", endpoint.playerName());
            listenerData.put("host", endpoint.host());
            listenerData.put("port", endpoint.port());
            if (context != null && context.agentId() != null && !context.agentId().isBlank()) {
                listenerData.put("agent_id", context.agentId());
            }
            listenerData.put("heard_packets", packets);
            listeners.put(endpoint.playerName(), listenerData);
        }
        return listeners;
    }

    /**
     * True only with an open client, received setup, an online bound player and a setup name equal
     * to the configured one ignoring case; keyed by endpoint id in config order.
     */
    public Map<String, Boolean> getConnectionStatusSnapshot() {
        Map<String, Boolean> snapshot = new LinkedHashMap<>();
        for (EndpointConfig endpoint : config.endpoints()) {
            PythonEndpointClient client = endpointClients.get(endpoint.endpointKey());
            IncomingAudioContext context = endpointContexts.get(endpoint.endpointKey());
            class_3222 boundPlayer = resolvePlayerByName(endpoint.playerName());
            boolean connected = client != null
                    && client.isOpen()
                    && context != null
                    && boundPlayer != null
                    && endpoint.playerName().equalsIgnoreCase(context.playerName());
            snapshot.put(endpoint.endpointKey(), connected);
        }
        return snapshot;
    }

    /**
     * First connects endpoints, then ends idle sessions; a removed session makes that speaker's
     * next packet start with voice_start and sequence 1 again.
     */
    public void tick() {
        long now = System.currentTimeMillis();
        ensureEndpointConnections(now);
        for (Map.Entry<String, Map<UUID, SpeakerSession>> endpointEntry : outboundSessions.entrySet()) {
            PythonEndpointClient client = endpointClients.get(endpointEntry.getKey());
            // Without an open client no voice_stop can be sent, so those sessions are left as they
            // are.
            if (client == null || !client.isOpen()) {
                continue;
            }

            endpointEntry.getValue().entrySet().removeIf(entry -> {
                SpeakerSession session = entry.getValue();
                // Example: last packet at 1000 ms, now 1349 keeps the session, now 1350 stops it.
                if (now - session.lastPacketAt < SPEAKER_IDLE_STOP_MS) {
                    return false;
                }

                // last_sequence is the final frame number sent to this endpoint for the speaker.
                client.sendJson(GSON.toJson(Map.of(
                        "type", "voice_stop",
                        "speaker_uuid", entry.getKey().toString(),
                        "last_sequence", session.sequence
                )));
                return true;
            });
        }
    }

    /**
     * For each enabled endpoint, keeps an open client with the right URI; otherwise, unless
     * throttled, it replaces the client and resets that endpoint's context, channel and sessions
     * before connecting.
     */
    private void ensureEndpointConnections(long now) {
        for (EndpointConfig endpoint : config.endpoints()) {
            if (!endpoint.enabled()) {
                continue;
            }

            String key = endpoint.endpointKey();
            String targetUri = "ws://" + endpoint.host() + ":" + endpoint.port();
            PythonEndpointClient current = endpointClients.get(key);
            if (current != null && current.isOpen() && current.getURI().toString().equals(targetUri)) {
                continue;
            }

            // With no record this is 0, so now minus 0 far exceeds 30000 and a new endpoint
            // connects at once.
            long lastAttempt = lastConnectAttemptAt.getOrDefault(key, 0L);
            // Wait out the reconnect interval while a matching client is still connecting or after it closed
            if ((current != null && !current.isClosedOrClosing() && current.getURI().toString().equals(targetUri)
                    && now - lastAttempt < RECONNECT_INTERVAL_MS)
                    || (current != null && current.isClosedOrClosing() && now - lastAttempt < RECONNECT_INTERVAL_MS)) {
                continue;
            }

            // Reached with no client, a client past its wait, or a live client for an old URI,
            // which is replaced without waiting.
            closeClient(current);
            endpointContexts.remove(key);
            closeChannel(inboundChannels.remove(key));
            outboundSessions.remove(key);

            PythonEndpointClient created = new PythonEndpointClient(endpoint, this);
            endpointClients.put(key, created);
            // The attempt time is set before connect(), so a connect that fails and closes is
            // retried only after the interval.
            lastConnectAttemptAt.put(key, now);
            CoreLog.LOGGER.info("Connecting python endpoint ws://{}:{} for {}", endpoint.host(), endpoint.port(), endpoint.playerName());
            created.connect();
        }
    }

    /**
     * Runs on the server thread; it drops blank frames, frames that arrive before the API is set
     * or while the bound player is offline, and undecodable base64, which is logged.
     */
    private void playInboundFrame(EndpointConfig endpoint, String opusBase64, boolean whispering) {
        if (opusBase64 == null || opusBase64.isBlank()) {
            return;
        }

        VoicechatServerApi api = voicechatServerApi;
        if (api == null) {
            return;
        }

        class_3222 boundPlayer = resolvePlayerByName(endpoint.playerName());
        if (boundPlayer == null) {
            return;
        }

        byte[] opusData;
        try {
            opusData = Base64.getDecoder().decode(opusBase64.getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException ex) {
            CoreLog.LOGGER.warn("Invalid inbound opus payload for {}", endpoint.playerName());
            return;
        }

        // Reuses an open channel and points it at the bound player's current entity; a missing or
        // closed one is recreated under the same channel id.
        EntityAudioChannel channel = inboundChannels.compute(endpoint.endpointKey(), (key, current) -> {
            if (current == null || current.isClosed()) {
                return api.createEntityAudioChannel(channelId(endpoint), api.fromServerPlayer(boundPlayer));
            }
            current.updateEntity(api.fromServerPlayer(boundPlayer));
            return current;
        });

        // Whispering and distance are set on every frame, so a change mid-utterance applies from
        // that frame on.
        channel.setWhispering(whispering);
        channel.setDistance((float) api.getVoiceChatDistance());
        channel.send(opusData);
    }

    /**
     * Each enabled endpoint with an open client whose player may hear the speaker gets a queued
     * heard packet and the streamed frame; the first frame of a session is preceded by
     * voice_start.
     */
    private void deliverToEligibleEndpoints(class_3222 speaker, UUID speakerUuid, String speakerName, boolean whispering, byte[] opusData) {
        for (EndpointConfig endpoint : config.endpoints()) {
            if (!endpoint.enabled()) {
                continue;
            }

            PythonEndpointClient client = endpointClients.get(endpoint.endpointKey());
            if (client == null || !client.isOpen()) {
                continue;
            }

            if (!shouldDeliverToEndpoint(speaker, endpoint)) {
                continue;
            }

            heardAudioBuffers.computeIfAbsent(endpoint.endpointKey(), ignored -> new ConcurrentLinkedQueue<>())
                    .offer(createHeardPacket(endpoint, speakerUuid, speakerName, whispering, opusData));

            Map<UUID, SpeakerSession> sessions = outboundSessions.computeIfAbsent(endpoint.endpointKey(), ignored -> new ConcurrentHashMap<>());
            SpeakerSession session = sessions.computeIfAbsent(speakerUuid, ignored -> new SpeakerSession());

            // voice_start fixes the format as opus, 48000 Hz, one channel and 20 ms frames, and
            // carries only the first frame's whispering flag.
            if (!session.started) {
                client.sendJson(GSON.toJson(Map.of(
                        "type", "voice_start",
                        "speaker_uuid", speakerUuid.toString(),
                        "speaker_name", speakerName == null ? "" : speakerName,
                        "audio_codec", "opus",
                        "sample_rate", 48_000,
                        "channels", 1,
                        "frame_millis", 20,
                        "whispering", whispering
                )));
                session.started = true;
            }

            // Counts from 1 within a session: the first frame is 1 and the tenth is 10.
            session.sequence += 1;
            session.lastPacketAt = System.currentTimeMillis();
            client.sendJson(GSON.toJson(Map.of(
                    "type", "voice_frame",
                    "speaker_uuid", speakerUuid.toString(),
                    "speaker_name", speakerName == null ? "" : speakerName,
                    "sequence", session.sequence,
                    "whispering", whispering,
                    "opus_data_base64", Base64.getEncoder().encodeToString(opusData)
            )));
        }
    }

    /**
     * Delivery requires the bound player to be online, not the speaker, in the same world object
     * and within the voice distance.
     */
    private boolean shouldDeliverToEndpoint(class_3222 speaker, EndpointConfig endpoint) {
        class_3222 target = resolvePlayerByName(endpoint.playerName());
        if (target == null) {
            return false;
        }

        // Speakers never hear themselves, so a bound player's own voice is not sent to their
        // endpoint.
        if (speaker.method_5667().equals(target.method_5667())) {
            return false;
        }

        if (speaker.method_37908() != target.method_37908()) {
            return false;
        }

        // The squared distance is compared to the squared limit: a distance of 48 gives 2304.
        double maxDistance = voicechatServerApi == null ? 48.0D : voicechatServerApi.getVoiceChatDistance();
        return speaker.method_5858(target) <= maxDistance * maxDistance;
    }

    /**
     * Returns null without a lookup when no server is set or the name is blank; the lookup itself
     * may also return null.
     */
    private class_3222 resolvePlayerByName(String playerName) {
        MinecraftServer currentServer = server;
        if (currentServer == null || playerName == null || playerName.isBlank()) {
            return null;
        }
        return currentServer.method_3760().method_14566(playerName);
    }

    private class_3222 resolvePlayerByUuid(UUID playerUuid) {
        MinecraftServer currentServer = server;
        if (currentServer == null || playerUuid == null) {
            return null;
        }
        return currentServer.method_3760().method_14602(playerUuid);
    }

    /**
     * Prefers the online player's profile name, then the sender connection's player when it is a
     * class_3222, and otherwise returns an empty string.
     */
    private String resolveSpeakerName(UUID speakerUuid, VoicechatConnection senderConnection) {
        class_3222 speaker = resolvePlayerByUuid(speakerUuid);
        if (speaker != null) {
            return speaker.method_7334().getName();
        }

        if (senderConnection != null && senderConnection.getPlayer() != null) {
            if (senderConnection.getPlayer().getPlayer() instanceof class_3222 player) {
                return player.method_7334().getName();
            }
        }

        return "";
    }

    /**
     * A name-based UUID from the endpoint key, so a recreated channel for the same endpoint keeps
     * the same id.
     */
    private static UUID channelId(EndpointConfig endpoint) {
        return UUID.nameUUIDFromBytes(("easyllmvoice:endpoint:" + endpoint.endpointKey()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keys keep insertion order; opus_length is the raw byte count, and the base64 text is about
     * 4/3 of that, so 60 bytes become 80 characters.
     */
    private Map<String, Object> createHeardPacket(EndpointConfig endpoint, UUID speakerUuid, String speakerName, boolean whispering, byte[] opusData) {
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("listener_player_name", endpoint.playerName());
        packet.put("speaker_uuid", speakerUuid.toString());
        packet.put("speaker_name", speakerName == null ? "" : speakerName);
        packet.put("whispering", whispering);
        packet.put("captured_at_ms", System.currentTimeMillis());
        packet.put("opus_length", opusData.length);
        packet.put("opus_data_base64", Base64.getEncoder().encodeToString(opusData));
        return packet;
    }

    /**
     * Skips null and swallows any exception from close so cleanup loops go on with the other
     * endpoints.
     */
    private static void closeClient(PythonEndpointClient client) {
        if (client == null) {
            return;
        }
        try {
            client.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only flushes; callers remove the channel from inboundChannels, so playInboundFrame later
     * creates a new one.
     */
    private static void closeChannel(EntityAudioChannel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.flush();
        } catch (Exception ignored) {
        }
    }

    /**
     * sequence is the last frame number sent, lastPacketAt the time of that frame, and started
     * records whether voice_start went out.
     */
    private static final class SpeakerSession {
        private int sequence;
        private long lastPacketAt;
        private boolean started;
    }
}
