/*
 * Carries one JSON string under the identifier easyllmvoice:config_snapshot; the codec writes it
 * with method_10814 and reads it with method_19772, so both sides must keep that same pair.
 */
package com.example.audiolink.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ConfigSnapshotPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ConfigSnapshotPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("easyllmvoice", "config_snapshot"));
    public static final class_9139<class_2540, ConfigSnapshotPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10814(payload.json()),
            buf -> new ConfigSnapshotPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
