package com.example.audiolink.config;

import com.example.audiolink.CoreLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ServerConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configFile;

    public ServerConfigStore(Path configDir) {
        // All loads and saves use this single file inside configDir.
        this.configFile = configDir.resolve("easyllmvoice-server.json");
    }

    /**
     * A missing file is created holding an empty config. Empty JSON parses to null and yields an
     * empty config. I/O failures and malformed JSON are logged and also yield empty; the file is
     * left as it is.
     */
    public ServerConfig load() {
        try {
            Files.createDirectories(configFile.getParent());
            if (!Files.exists(configFile)) {
                ServerConfig empty = ServerConfig.empty();
                save(empty);
                return empty;
            }
            try (Reader reader = Files.newBufferedReader(configFile)) {
                ServerConfig config = GSON.fromJson(reader, ServerConfig.class);
                return config == null ? ServerConfig.empty() : config.sanitize();
            }
        } catch (IOException | JsonParseException e) {
            CoreLog.LOGGER.warn("Failed to load server config", e);
            return ServerConfig.empty();
        }
    }

    /**
     * Writes the sanitized form, so invalid entries never reach disk. The file is rewritten in
     * full, and failures are only logged.
     */
    public void save(ServerConfig config) {
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer writer = Files.newBufferedWriter(configFile)) {
                GSON.toJson(config == null ? ServerConfig.empty() : config.sanitize(), writer);
            }
        } catch (IOException e) {
            CoreLog.LOGGER.warn("Failed to save server config", e);
        }
    }
}
