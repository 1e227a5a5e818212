/*
 * Base for the end-to-end tests: each test gets a temporary run directory, writes its endpoint
 * list to the config store there and then boots the host. It may first start EndpointStandIn
 * servers whose ports it feeds into that list. waitFor drives progress by ticking the host between
 * polls, and stopHost stops the host and then every endpoint after each test.
 */
package com.example.audiolink;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.audiolink.config.EndpointConfig;
import com.example.audiolink.config.ServerConfig;
import com.example.audiolink.config.ServerConfigStore;

import example.EndpointStandIn;
import example.ExampleHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod through the example host, as the game would, with endpoint stand-ins on 127.0.0.1.
 */
public abstract class HostTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so config files do not
     * carry over between tests.
     */
    @TempDir
    protected Path runDirectory;
    /**
     * Null before start and after a test stops the host itself; stopHost and waitFor both skip it
     * then.
     */
    protected ExampleHost host;
    /**
     * Every endpoint this test started, kept so stopHost can stop them all.
     */
    private final List<EndpointStandIn> endpoints = new ArrayList<>();

    private ServerConfigStore store() {
        return new ServerConfigStore(runDirectory.resolve("config"));
    }

    protected void start(EndpointConfig... configured) throws Exception {
        // Saved before the host is built, since ConfigJobsTest shows the host applies the file as
        // it starts.
        store().save(new ServerConfig(List.of(configured)));
        host = new ExampleHost(runDirectory, "Player");
    }

    protected List<EndpointConfig> savedEndpoints() {
        // A fresh store reads the file on disk, so this shows what was saved, not what the service
        // holds.
        return store().load().endpoints();
    }

    protected EndpointStandIn startEndpoint(String playerName) throws InterruptedException {
        // Port 0 and the wait below for a positive getPort let the endpoint take whatever port is
        // free.
        EndpointStandIn endpoint = new EndpointStandIn(0, playerName);
        endpoints.add(endpoint);
        endpoint.start();
        waitFor(() -> endpoint.getPort() > 0);
        return endpoint;
    }

    /**
     * Ticks the host until the condition holds, for at most ten seconds.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each tick, so a condition still false after ten
            // seconds fails with "timed out".
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            // With no host, the loop only sleeps and polls.
            if (host != null) {
                host.tick();
            }
            Thread.sleep(10);
        }
    }

    protected boolean connected(String endpointId) {
        // An endpoint missing from the status map counts as not connected.
        return MainMod.getService().getConnectionStatusSnapshot().getOrDefault(endpointId, false);
    }

    @AfterEach
    void stopHost() throws InterruptedException {
        if (host != null) {
            host.stop();
        }
        // Endpoints stop after the host, each given the value 1000.
        for (EndpointStandIn endpoint : endpoints) {
            endpoint.stop(1000);
        }
    }
}
