package example;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The endpoint stand-in, not part of the mod: a websocket server on 127.0.0.1 in place of the user's
 * LLM agent. On each connection it sends setup for its player; it prints the type of each message
 * it gets; when a speaker's voice_stop comes, it speaks back what it heard from that speaker.
 */
public final class EndpointStandIn extends WebSocketServer {
    private static final Gson GSON = new Gson();

    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final String playerName;
    private final Map<String, List<JsonObject>> heardFrames = new ConcurrentHashMap<>();

    public EndpointStandIn(int port, String playerName) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.playerName = playerName;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("Endpoint stand-in listening on ws://127.0.0.1:" + getPort() + " for " + playerName);
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        System.out.println("Connection from " + connection.getRemoteSocketAddress());
        connection.send(GSON.toJson(Map.of(
                "type", "setup",
                "agent_id", "echo-" + playerName,
                "player_name", playerName,
                "audio_codec", "opus",
                "sample_rate", 48_000,
                "channels", 1,
                "frame_millis", 20)));
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        received.add(json);
        String type = json.get("type").getAsString();
        String speaker = json.has("speaker_uuid") ? json.get("speaker_uuid").getAsString() : "";
        System.out.println(type + (json.has("speaker_name") ? " from " + json.get("speaker_name").getAsString() : ""));
        switch (type) {
            case "voice_start" -> heardFrames.put(speaker, new CopyOnWriteArrayList<>());
            case "voice_frame" -> heardFrames.computeIfAbsent(speaker, ignored -> new CopyOnWriteArrayList<>()).add(json);
            case "voice_stop" -> echo(connection, heardFrames.getOrDefault(speaker, List.of()));
            default -> {
            }
        }
    }

    private void echo(WebSocket connection, List<JsonObject> frames) {
        connection.send(GSON.toJson(Map.of("type", "voice_start")));
        int sequence = 0;
        for (JsonObject frame : frames) {
            connection.send(GSON.toJson(Map.of(
                    "type", "voice_frame",
                    "sequence", ++sequence,
                    "opus_data_base64", frame.get("opus_data_base64").getAsString(),
                    "whispering", frame.get("whispering").getAsBoolean())));
        }
        connection.send(GSON.toJson(Map.of("type", "voice_stop")));
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        System.out.println("Connection closed: " + connection.getRemoteSocketAddress() + " (" + code + ")");
    }

    @Override
    public void onError(WebSocket connection, Exception exception) {
        System.out.println("Endpoint error: " + exception);
    }

    /**
     * Arguments: the port (default 8765) and the player's name (default Player).
     */
    public static void main(String[] args) {
        new EndpointStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "Player").start();
    }
}
