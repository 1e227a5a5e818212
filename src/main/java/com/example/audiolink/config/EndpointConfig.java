/*
 * Describes one endpoint bound to a player name; a null or blank id becomes a random UUID, and
 * player name and host are trimmed, with null becoming empty.
 */
package com.example.audiolink.config;

import java.util.UUID;

public record EndpointConfig(
        String id,
        String playerName,
        String host,
        int port,
        boolean enabled
) {
    public EndpointConfig {
        id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        playerName = playerName == null ? "" : playerName.trim();
        host = host == null ? "" : host.trim();
    }

    /**
     * Rebuilding runs the constructor again; the id is already non-blank, so it is kept.
     */
    public EndpointConfig sanitize() {
        return new EndpointConfig(id, playerName, host, port, enabled);
    }

    public String endpointKey() {
        return id;
    }
}
