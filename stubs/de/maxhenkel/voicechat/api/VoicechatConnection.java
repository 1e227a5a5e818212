package de.maxhenkel.voicechat.api;

/**
 * Stand-in for the voice chat mod's player connection (not served on Maven Central).
 */
public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
