package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

/**
 * The example host, not part of the mod: it does the game's part here, on the stand-ins of stubs/.
 * Once per JVM it creates the entrypoints that fabric.mod.json names, as Fabric Loader and the voice
 * chat mod do; each host then starts a server in a run folder with one player, who is also the
 * local client's player, and ticks server and client.
 */
public final class ExampleHost {
    /**
     * The voice chat mod's server API and the events its plugins registered, one per JVM.
     */
    public static final VoicechatServerApi VOICECHAT = new VoicechatServerApi();
    public static final EventRegistration VOICECHAT_EVENTS = new EventRegistration();
    private static boolean loaded;

    public final Object world = new Object();
    public final MinecraftServer server;
    public final class_3222 player;
    public final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    public final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();

    public ExampleHost(Path runDirectory, String playerName) throws IOException, ReflectiveOperationException {
        loadEntrypoints();
        CommandRegistrationCallback.EVENT.invoker().register(serverCommands, null, null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
        server = new MinecraftServer(runDirectory);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        player = join(playerName, 4, world, 0);
        class_310 client = class_310.method_1551();
        client.field_1724 = player;
        client.server = server;
        client.method_1507(null);
        VOICECHAT_EVENTS.fire(new VoicechatServerStartedEvent(VOICECHAT));
    }

    /**
     * A player with an offline-mode UUID joins the server at (x, 64, 0) in the given world.
     */
    public class_3222 join(String name, int permissionLevel, Object inWorld, double x) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 joined = new class_3222(new GameProfile(uuid, name), permissionLevel, inWorld, x, 64, 0);
        server.method_3760().join(joined);
        return joined;
    }

    private static synchronized void loadEntrypoints() throws IOException, ReflectiveOperationException {
        if (loaded) {
            return;
        }
        loaded = true;
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("voicechat")) {
            VoicechatPlugin plugin = (VoicechatPlugin) create(name);
            plugin.initialize(VOICECHAT);
            plugin.registerEvents(VOICECHAT_EVENTS);
        }
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    public void tick() {
        server.tick();
        class_310.method_1551().tick();
    }

    /**
     * A chat line from the player. A line starting with / runs as a client command if one matches,
     * else as a server command. Returns what came back: feedback, an error or the screen opened.
     */
    public String chat(String line) {
        StringBuilder output = new StringBuilder();
        if (!line.startsWith("/")) {
            return "<" + player.method_7334().getName() + "> " + line;
        }
        String command = line.substring(1);
        class_310 client = class_310.method_1551();
        class_437 screenBefore = client.screen;
        try {
            clientCommands.execute(command, new FabricClientCommandSource());
        } catch (IllegalArgumentException notClientCommand) {
            try {
                serverCommands.execute(command, new class_2168(4, text -> output.append(text.getString()).append('\n')));
            } catch (IllegalArgumentException error) {
                output.append(error.getMessage()).append('\n');
            }
        }
        if (client.screen != screenBefore) {
            output.append("Screen: ").append(Optional.ofNullable(client.screen).map(Object::getClass).map(Class::getSimpleName).orElse("closed")).append('\n');
        }
        return output.toString().strip();
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        VOICECHAT_EVENTS.fire(new VoicechatServerStoppedEvent());
    }

    /**
     * Arguments: the run folder (default run) and the player's name (default Player). Each line on
     * standard input is chat from that player; the end of input stops the server.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run"), args.length > 1 ? args[1] : "Player");
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = input.readLine()) != null) {
                    lines.add(Optional.of(line));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(Optional.empty());
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started in " + host.server.method_3831().toAbsolutePath() + " with " + host.player.method_7334().getName() + "; type chat or /commands");
        while (true) {
            // 20 ticks a second; typed lines are handled between ticks.
            Optional<String> line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && line.isEmpty()) {
                break;
            }
            if (line != null) {
                System.out.println(host.chat(line.get()));
            }
            host.tick();
        }
        host.stop();
        System.out.println("Server stopped");
    }
}
