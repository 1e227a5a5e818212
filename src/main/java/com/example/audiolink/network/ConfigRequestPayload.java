/*
 * Declares an empty message under the identifier easyllmvoice:config_request; its codec writes
 * nothing and decodes to a fresh instance, so only the type identifier tells it apart.
 */
package com.example.audiolink.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ConfigRequestPayload() implements class_8710 {
    public static final class_8710.class_9154<ConfigRequestPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("easyllmvoice", "config_request"));
    public static final class_9139<class_2540, ConfigRequestPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
            },
            buf -> new ConfigRequestPayload()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
