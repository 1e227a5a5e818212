package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;

/**
 * Stand-in for the voice chat mod's entity sound packet event (not served on Maven Central): the
 * source names who made the sound, "plugin" for another plugin's channel.
 */
public class EntitySoundPacketEvent {
    private final String source;
    private final VoicechatConnection senderConnection;
    private final EntitySoundPacket packet;

    public EntitySoundPacketEvent(String source, VoicechatConnection senderConnection, EntitySoundPacket packet) {
        this.source = source;
        this.senderConnection = senderConnection;
        this.packet = packet;
    }

    public String getSource() {
        return source;
    }

    public VoicechatConnection getSenderConnection() {
        return senderConnection;
    }

    public EntitySoundPacket getPacket() {
        return packet;
    }
}
