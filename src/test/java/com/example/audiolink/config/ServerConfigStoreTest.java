/*
 * Checks the config store on its own, without the host: loading a missing file creates it and
 * gives no endpoints, and saving then loading keeps only entries that pass its checks. A file that
 * fails to parse loads as empty and is left on disk as it was.
 */
package com.example.audiolink.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigStoreTest {
    @TempDir
    Path runDirectory;

    @Test
    void missingFileIsCreatedEmptyAndOnlyValidEntriesReadBack() throws Exception {
        ServerConfigStore store = new ServerConfigStore(runDirectory.resolve("config"));
        assertEquals(List.of(), store.load().endpoints());
        assertTrue(Files.exists(runDirectory.resolve("config/easyllmvoice-server.json")));

        // Arrays.asList, since List.of refuses the null entry; the null, the blank name, the empty
        // host and ports 0 and 65536 are dropped, while ports 1 and 65535 are the bounds that
        // stay.
        store.save(new ServerConfig(Arrays.asList(
                new EndpointConfig("a", " Alex ", " 127.0.0.1 ", 1, true),
                null,
                new EndpointConfig("b", " ", "127.0.0.1", 8765, true),
                new EndpointConfig("c", "Sam", "", 8765, true),
                new EndpointConfig("d", "Sam", "127.0.0.1", 0, true),
                new EndpointConfig("e", "Sam", "127.0.0.1", 65536, true),
                new EndpointConfig("f", "Sam", "localhost", 65535, false))));

        // Player names and hosts come back trimmed.
        assertEquals(List.of(
                new EndpointConfig("a", "Alex", "127.0.0.1", 1, true),
                new EndpointConfig("f", "Sam", "localhost", 65535, false)), store.load().endpoints());

        Path file = runDirectory.resolve("config/easyllmvoice-server.json");
        String truncated = "{\"endpoints\": [{\"id\": \"a\", \"host\": \"127.0";
        Files.writeString(file, truncated);
        assertEquals(List.of(), store.load().endpoints(), "a truncated file reads as empty");
        assertEquals(truncated, Files.readString(file), "and is left as it is");
    }
}
