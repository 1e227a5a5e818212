/*
 * Sets up the client side. A key binding and a client command each ask the server for a config
 * snapshot and open the endpoint screen. Incoming snapshots are parsed and stored in ClientState.
 * saveConfig writes an edited config locally at once and sends it to the server as JSON, and the
 * snapshot the server sends back then replaces the local copy.
 */
package com.example.audiolink.client;

import com.example.audiolink.client.gui.EndpointConfigScreen;
import com.example.audiolink.config.ConfigSnapshotData;
import com.example.audiolink.config.ServerConfig;
import com.example.audiolink.network.ConfigRequestPayload;
import com.example.audiolink.network.ConfigSnapshotPayload;
import com.example.audiolink.network.ConfigUpdatePayload;
import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class ClientEntrypoint implements ClientModInitializer {
	private static final Gson GSON = new Gson();
	private static class_304 openConfigKey;

	@Override
	public void onInitializeClient() {
		// The binding defaults to the V key and is kept in a static field so the tick handler can
		// poll it.
		openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304("key.easyllmvoice.open_config", GLFW.GLFW_KEY_V, "category.easyllmvoice"));

		ClientPlayNetworking.registerGlobalReceiver(ConfigSnapshotPayload.TYPE,
				(payload, context) -> {
					ConfigSnapshotData snapshot = GSON.fromJson(payload.json(), ConfigSnapshotData.class);
					if (snapshot != null) {
						ClientState.setSnapshot(snapshot);
						return;
					}
					// Runs only when the snapshot parse gave null. It tries the same JSON as a
					// plain config, and if that also gives null the state falls back to an empty
					// config.
					ServerConfig config = GSON.fromJson(payload.json(), ServerConfig.class);
					ClientState.setConfig(config == null ? ServerConfig.empty() : config);
				});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Drains every queued press this tick. Presses while the client has no player are used
			// up without opening anything.
			while (openConfigKey.method_1436()) {
				if (client.field_1724 == null) {
					continue;
				}
				// The request goes out before the screen opens; the reply comes back later through
				// the snapshot receiver, which updates ClientState.
				requestConfig();
				client.method_1507(new EndpointConfigScreen());
			}
		});
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
				dispatcher.register(ClientCommandManager.literal("easyllmvoice")
						.executes(context -> {
							requestConfig();
							class_310.method_1551().method_1507(new EndpointConfigScreen());
							return 1;
						})));
	}

	public static void requestConfig() {
		ClientPlayNetworking.send(new ConfigRequestPayload());
	}

	public static void saveConfig(ServerConfig config) {
		// Storing the config locally first makes the edit visible right away. The server's reply
		// then overwrites it with the sanitized config, or with the unchanged config if the player
		// lacks permission.
		ClientState.setConfig(config);
		ClientPlayNetworking.send(new ConfigUpdatePayload(GSON.toJson(config)));
	}
}
