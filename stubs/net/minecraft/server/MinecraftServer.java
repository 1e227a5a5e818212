package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;

/**
 * Stand-in for Minecraft's server (not served on Maven Central): a run folder, a player list and a
 * task queue that each tick drains on the server thread, then fires END_SERVER_TICK.
 */
public class MinecraftServer {
    private final Path runDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    public Path method_3831() {
        return runDirectory;
    }

    public PlayerList method_3760() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * The players online, looked up by name (ignoring case) or by UUID.
     */
    public static final class PlayerList {
        private final List<class_3222> players = new CopyOnWriteArrayList<>();

        public void join(class_3222 player) {
            players.add(player);
        }

        public void leave(class_3222 player) {
            players.remove(player);
        }

        public class_3222 method_14566(String name) {
            return players.stream().filter(player -> player.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }

        public class_3222 method_14602(UUID uuid) {
            return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
        }
    }
}
