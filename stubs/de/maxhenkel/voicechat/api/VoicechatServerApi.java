package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3222;

/**
 * Stand-in for the voice chat mod's server API (not served on Maven Central). It keeps every audio
 * channel it created, so a run or a test can read what reached the game; the voice chat distance is
 * a value the host sets.
 */
public class VoicechatServerApi implements VoicechatApi {
    private final List<EntityAudioChannel> channels = new CopyOnWriteArrayList<>();
    private volatile double voiceChatDistance = 48.0D;

    public ServerPlayer fromServerPlayer(Object player) {
        return new ServerPlayer((class_3222) player);
    }

    public EntityAudioChannel createEntityAudioChannel(UUID channelId, ServerPlayer entity) {
        EntityAudioChannel channel = new EntityAudioChannel(channelId, entity);
        channels.add(channel);
        return channel;
    }

    public List<EntityAudioChannel> channels() {
        return channels;
    }

    public double getVoiceChatDistance() {
        return voiceChatDistance;
    }

    public void setVoiceChatDistance(double voiceChatDistance) {
        this.voiceChatDistance = voiceChatDistance;
    }
}
