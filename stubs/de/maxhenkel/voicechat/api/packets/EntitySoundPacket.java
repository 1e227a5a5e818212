package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

/**
 * Stand-in for the voice chat mod's entity sound packet (not served on Maven Central).
 */
public class EntitySoundPacket {
    private final UUID sender;
    private final long sequenceNumber;
    private final boolean whispering;
    private final byte[] opusEncodedData;

    /**
     * The packet is built directly through this constructor here, whereas in the voice chat API it
     * is an interface that the mod implements.
     */
    public EntitySoundPacket(UUID sender, long sequenceNumber, boolean whispering, byte[] opusEncodedData) {
        this.sender = sender;
        this.sequenceNumber = sequenceNumber;
        this.whispering = whispering;
        this.opusEncodedData = opusEncodedData;
    }

    public UUID getSender() {
        return sender;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isWhispering() {
        return whispering;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }
}
