package net.minecraft;

import java.awt.Font;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's client (not served on Maven Central). The host sets the window size, the
 * local player (the integrated server's player here) and the server the client is connected to.
 */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public final Font textRenderer = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    public class_3222 field_1724;
    public MinecraftServer server;
    public class_437 screen;
    public int width = 640;
    public int height = 360;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public void tick() {
        if (screen != null) {
            screen.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
