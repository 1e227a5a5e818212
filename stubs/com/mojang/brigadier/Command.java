package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/**
 * Stand-in for Brigadier's command (not served on Maven Central).
 */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
