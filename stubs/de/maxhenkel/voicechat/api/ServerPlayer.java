package de.maxhenkel.voicechat.api;

import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Stand-in for the voice chat mod's wrapper of a game player (not served on Maven Central).
 */
public class ServerPlayer {
    private final class_3222 player;

    public ServerPlayer(class_3222 player) {
        this.player = player;
    }

    public UUID getUuid() {
        return player.method_5667();
    }

    public Object getPlayer() {
        return player;
    }
}
