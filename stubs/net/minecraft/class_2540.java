package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Minecraft's packet buffer (not served on Maven Central): strings as a length and
 * their UTF-8 bytes.
 */
public class class_2540 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int readIndex;

    public class_2540 method_10814(String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        bytes.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        bytes.writeBytes(data);
        return this;
    }

    public String method_19772() {
        ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray());
        buffer.position(readIndex);
        byte[] data = new byte[buffer.getInt()];
        buffer.get(data);
        readIndex = buffer.position();
        return new String(data, StandardCharsets.UTF_8);
    }
}
