/*
 * Holds the endpoint list, copied into a fresh mutable list with null treated as empty; sanitize
 * builds a new config without null entries or entries lacking a player name or host.
 */
package com.example.audiolink.config;

import java.util.ArrayList;
import java.util.List;

public record ServerConfig(List<EndpointConfig> endpoints) {
    public ServerConfig {
        endpoints = endpoints == null ? new ArrayList<>() : new ArrayList<>(endpoints);
    }

    public static ServerConfig empty() {
        return new ServerConfig(List.of());
    }

    public ServerConfig sanitize() {
        List<EndpointConfig> sanitized = new ArrayList<>();
        for (EndpointConfig endpoint : endpoints) {
            if (endpoint == null) {
                continue;
            }
            EndpointConfig value = endpoint.sanitize();
            // Ports must lie in 1 to 65535, so 0 or 70000 drops the endpoint from the list.
            if (value.playerName().isBlank() || value.host().isBlank() || value.port() < 1 || value.port() > 65535) {
                continue;
            }
            sanitized.add(value);
        }
        return new ServerConfig(sanitized);
    }
}
