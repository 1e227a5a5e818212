/*
 * Keeps the latest config and the per-endpoint connection flags received from the server in
 * volatile static fields, so each new value replaces the old one and is visible to every thread.
 * setSnapshot replaces both values, while setConfig changes only the config.
 */
package com.example.audiolink.client;

import com.example.audiolink.config.ConfigSnapshotData;
import com.example.audiolink.config.ServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientState {
	private static volatile ServerConfig config = ServerConfig.empty();
	private static volatile Map<String, Boolean> connectionStatus = new LinkedHashMap<>();

	private ClientState() {
	}

	public static void setConfig(ServerConfig serverConfig) {
		config = serverConfig == null ? ServerConfig.empty() : serverConfig;
	}

	public static void setSnapshot(ConfigSnapshotData snapshot) {
		ConfigSnapshotData safe = snapshot == null ? ConfigSnapshotData.empty() : snapshot;
		config = safe.config();
		// The snapshot's map is copied into a new map, and the link to the old map is dropped.
		connectionStatus = new LinkedHashMap<>(safe.connectionStatus());
	}

	public static ServerConfig getConfig() {
		return config;
	}

	public static boolean isConnected(String endpointId) {
		// An endpoint id missing from the last snapshot counts as not connected.
		return connectionStatus.getOrDefault(endpointId, false);
	}
}
