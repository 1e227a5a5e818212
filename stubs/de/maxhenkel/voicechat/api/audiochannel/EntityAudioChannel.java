package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the voice chat mod's entity audio channel (not served on Maven Central): it keeps the
 * entity it speaks from, its whispering and distance, every frame sent, and whether it was flushed
 * or closed, in place of playing them in the game.
 */
public class EntityAudioChannel {
    private final UUID id;
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private volatile ServerPlayer entity;
    private volatile boolean whispering;
    private volatile float distance;
    private volatile boolean flushed;
    private volatile boolean closed;

    public EntityAudioChannel(UUID id, ServerPlayer entity) {
        this.id = id;
        this.entity = entity;
    }

    public UUID getId() {
        return id;
    }

    public void send(byte[] opusData) {
        sent.add(opusData);
    }

    public List<byte[]> sent() {
        return sent;
    }

    public void flush() {
        flushed = true;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void updateEntity(ServerPlayer entity) {
        this.entity = entity;
    }

    public ServerPlayer getEntity() {
        return entity;
    }

    public void setWhispering(boolean whispering) {
        this.whispering = whispering;
    }

    public boolean isWhispering() {
        return whispering;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
