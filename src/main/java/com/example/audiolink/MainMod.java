/*
 * Sets up the server side: it registers the three config payload types, loads the stored config
 * into the shared AudioService once the server has started, clears the service on shutdown and
 * ticks it every server tick. Clients ask for a snapshot and get back the current config plus
 * connection status. Permitted clients send a JSON config, which is parsed, sanitized, logged,
 * saved and applied on the server thread, and the new snapshot is echoed back. configStore is set
 * only in the SERVER_STARTED handler, so saving an update depends on that handler having run
 * first.
 */
package com.example.audiolink;

import com.example.audiolink.config.ConfigSnapshotData;
import com.example.audiolink.config.ServerConfig;
import com.example.audiolink.config.ServerConfigStore;
import com.example.audiolink.network.ConfigRequestPayload;
import com.example.audiolink.network.ConfigSnapshotPayload;
import com.example.audiolink.network.ConfigUpdatePayload;
import com.example.audiolink.voicechat.AudioService;
import com.google.gson.Gson;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class MainMod implements ModInitializer {
	private static final Gson GSON = new Gson();
	/**
	 * One static service instance, reached through getService by other classes such as the
	 * telemetry API, so every caller sees the same state.
	 */
	private static final AudioService SERVICE = new AudioService();
	private ServerConfigStore configStore;
	/**
	 * Starts empty until server start loads the stored copy, and each accepted update replaces it
	 * as a whole.
	 */
	private ServerConfig config = ServerConfig.empty();

	public static AudioService getService() {
		return SERVICE;
	}

	@Override
	public void onInitialize() {
		// Payload types are registered up front because the receivers below and the clients can
		// only use types the registry knows.
		PayloadTypeRegistry.playC2S().register(ConfigRequestPayload.TYPE, ConfigRequestPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ConfigSnapshotPayload.TYPE, ConfigSnapshotPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(ConfigUpdatePayload.TYPE, ConfigUpdatePayload.CODEC);

		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			this.configStore = new ServerConfigStore(server.method_3831().resolve("config"));
			this.config = configStore.load();
			SERVICE.setServer(server);
			SERVICE.applyConfig(this.config);
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> SERVICE.clear());
		ServerTickEvents.END_SERVER_TICK.register(server -> SERVICE.tick());

		ServerPlayNetworking.registerGlobalReceiver(ConfigRequestPayload.TYPE,
				(payload, context) -> sendConfig(context.player()));

		ServerPlayNetworking.registerGlobalReceiver(ConfigUpdatePayload.TYPE,
				(payload, context) -> {
					// Players without permission level 2 only get the current config back
					if (!context.player().method_5687(2)) {
						sendConfig(context.player());
						return;
					}
					// The rest runs on the server thread, so replacing the config, saving it and
					// applying it stay in order with the service's tick calls.
					context.server().execute(() -> {
						ServerConfig updated = GSON.fromJson(payload.json(), ServerConfig.class);
						ServerConfig previous = this.config;
						// If Gson returns null, which it does for empty or literal null JSON, the
						// config resets to empty rather than being stored as null.
						this.config = updated == null ? ServerConfig.empty() : updated.sanitize();
						// previous is taken before the replacement so the log can compare the old
						// and new endpoint counts.
						logConfigUpdate(context.player(), previous, this.config);
						configStore.save(this.config);
						SERVICE.applyConfig(this.config);
						sendConfig(context.player());
					});
				});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(class_2170.method_9247("easyllmvoice")
						.requires(source -> source.method_9259(2))
						.executes(context -> {
							context.getSource().method_9226(() -> class_2561.method_43470(
									"Use the Easy LLM with Voice client command /easyllmvoice to edit endpoints."), false);
							return 1;
						})));
	}

	private void logConfigUpdate(class_3222 player, ServerConfig previous, ServerConfig updated) {
		int oldCount = previous == null ? 0 : previous.endpoints().size();
		int newCount = updated == null ? 0 : updated.endpoints().size();
		// Only the counts are compared: 2 to 3 endpoints logs "added", 3 to 1 logs "removed", and
		// equal counts log "updated" even when the endpoint details changed.
		String action = newCount > oldCount ? "added" : newCount < oldCount ? "removed" : "updated";
		String playerName = player == null ? "unknown" : player.method_7334().getName();
		CoreLog.LOGGER.info("Config {} by {}: {} endpoint(s)", action, playerName, newCount);
		if (updated != null && !updated.endpoints().isEmpty()) {
			for (var endpoint : updated.endpoints()) {
				CoreLog.LOGGER.info("Config endpoint: player={} host={} port={} enabled={}",
						endpoint.playerName(), endpoint.host(), endpoint.port(), endpoint.enabled());
			}
		} else {
			CoreLog.LOGGER.info("Config endpoints: empty");
		}
	}

	private void sendConfig(class_3222 player) {
		// Pairs the config with the service's current connection status so the client can show
		// both from a single reply.
		ConfigSnapshotData snapshot = new ConfigSnapshotData(this.config, SERVICE.getConnectionStatusSnapshot());
		ServerPlayNetworking.send(player, new ConfigSnapshotPayload(GSON.toJson(snapshot)));
	}
}
