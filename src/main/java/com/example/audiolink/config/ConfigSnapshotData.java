/*
 * Bundles a server config with a connection flag map, replacing null with an empty config or map
 * and copying the given map into a fresh LinkedHashMap.
 */
package com.example.audiolink.config;

import java.util.LinkedHashMap;
import java.util.Map;

public record ConfigSnapshotData(
        ServerConfig config,
        Map<String, Boolean> connectionStatus
) {
    public ConfigSnapshotData {
        config = config == null ? ServerConfig.empty() : config;
        connectionStatus = connectionStatus == null ? new LinkedHashMap<>() : new LinkedHashMap<>(connectionStatus);
    }

    public static ConfigSnapshotData empty() {
        return new ConfigSnapshotData(ServerConfig.empty(), Map.of());
    }
}
