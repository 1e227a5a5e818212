/*
 * Carries one JSON string under easyllmvoice:config_update, with the same string layout as the
 * snapshot message but its own identifier, so the two are never confused on receipt.
 */
package com.example.audiolink.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ConfigUpdatePayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ConfigUpdatePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("easyllmvoice", "config_update"));
    public static final class_9139<class_2540, ConfigUpdatePayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10814(payload.json()),
            buf -> new ConfigUpdatePayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
