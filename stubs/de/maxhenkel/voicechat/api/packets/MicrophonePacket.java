package de.maxhenkel.voicechat.api.packets;

/**
 * Stand-in for the voice chat mod's microphone packet (not served on Maven Central).
 */
public class MicrophonePacket {
    private final boolean whispering;
    private final byte[] opusEncodedData;

    public MicrophonePacket(boolean whispering, byte[] opusEncodedData) {
        this.whispering = whispering;
        this.opusEncodedData = opusEncodedData;
    }

    public boolean isWhispering() {
        return whispering;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }
}
