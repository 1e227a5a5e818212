package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's server command source (not served on Maven Central): a permission level
 * and where its feedback goes.
 */
public class class_2168 {
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    public class_2168(int permissionLevel, Consumer<class_2561> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }
}
