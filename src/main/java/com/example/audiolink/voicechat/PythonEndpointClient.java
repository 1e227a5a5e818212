package com.example.audiolink.voicechat;

import com.example.audiolink.CoreLog;
import com.example.audiolink.config.EndpointConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

final class PythonEndpointClient extends WebSocketClient {
    private final EndpointConfig config;
    private final AudioService service;

    PythonEndpointClient(EndpointConfig config, AudioService service) {
        super(URI.create("ws://" + config.host() + ":" + config.port()));
        this.config = config;
        this.service = service;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        CoreLog.LOGGER.info("Connected python endpoint {} for {}", getURI(), config.playerName());
    }

    @Override
    public void onMessage(String message) {
        JsonObject json;
        try {
            json = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception exception) {
            CoreLog.LOGGER.warn("Ignoring malformed endpoint message from {}", getURI());
            return;
        }

        // A message without "type" yields the empty string, which falls to the default branch and
        // is logged at debug level.
        String type = json.has("type") ? json.get("type").getAsString() : "";
        switch (type) {
            case "setup" -> service.handleSetup(config, parseSetup(json));
            case "voice_start" -> service.handleVoiceStart(config);
            // Missing fields default to sequence 0, null Opus data and not whispering.
            case "voice_frame" -> service.handleVoiceFrame(
                config,
                json.has("sequence") ? json.get("sequence").getAsInt() : 0,
                json.has("opus_data_base64") ? json.get("opus_data_base64").getAsString() : null,
                json.has("whispering") && json.get("whispering").getAsBoolean()
            );
            case "voice_stop" -> service.handleVoiceStop(config);
            case "interrupt" -> service.handleInterrupt(config);
            default -> CoreLog.LOGGER.debug("Ignoring message type {} from {}", type, getURI());
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        CoreLog.LOGGER.info("Endpoint {} closed: {} ({})", getURI(), reason, code);
        // Runs on every close, so the service can release state tied to this config.
        service.handleEndpointClosed(config);
    }

    @Override
    public void onError(Exception exception) {
        // Errors are only logged here; cleanup is left to onClose.
        CoreLog.LOGGER.warn("Endpoint {} error", getURI(), exception);
    }

    boolean isClosedOrClosing() {
        var readyState = getReadyState();
        // NOT_YET_CONNECTED and OPEN both give false here.
        return readyState == ReadyState.CLOSED
            || readyState == ReadyState.CLOSING;
    }

    void sendJson(String json) {
        // Anything sent while the socket is not open is silently discarded rather than raising an
        // exception.
        if (isOpen()) {
            send(json);
        }
    }

    /**
     * Absent fields take defaults: agent "", this config's player name, "opus", 48000 Hz, 1
     * channel and 20 ms frames. For example, {"type":"setup","sample_rate":16000} keeps every
     * default except the 16000 Hz rate.
     */
    private IncomingAudioContext parseSetup(JsonObject json) {
        return new IncomingAudioContext(
            json.has("agent_id") ? json.get("agent_id").getAsString() : "",
            json.has("player_name") ? json.get("player_name").getAsString() : config.playerName(),
            json.has("audio_codec") ? json.get("audio_codec").getAsString() : "opus",
            json.has("sample_rate") ? json.get("sample_rate").getAsInt() : 48000,
            json.has("channels") ? json.get("channels").getAsInt() : 1,
            json.has("frame_millis") ? json.get("frame_millis").getAsInt() : 20
        );
    }
}
