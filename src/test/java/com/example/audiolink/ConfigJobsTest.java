/*
 * Runs the mod's config paths end to end through the host: the config file that server start
 * creates or applies, and the endpoints that stop closes. It also covers the server command's
 * permission gate, the key and the client command that fetch the config and open the screen, and
 * the snapshot reply with connection status. The last tests check config updates, which a
 * level-two player can save and a level-one player cannot. Each test saves its endpoints through
 * HostTest.start before the host boots.
 */
package com.example.audiolink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.audiolink.client.ClientEntrypoint;
import com.example.audiolink.client.ClientState;
import com.example.audiolink.client.gui.EndpointConfigScreen;
import com.example.audiolink.config.EndpointConfig;
import com.example.audiolink.config.ServerConfig;
import com.example.audiolink.network.ConfigSnapshotPayload;

import example.EndpointStandIn;
import example.ExampleHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ConfigJobsTest extends HostTest {
    /**
     * A switched-off endpoint: the tests expect it in the service's status map under "disabled",
     * never as connected.
     */
    private static final EndpointConfig DISABLED = new EndpointConfig("disabled", "Player", "127.0.0.1", 9, false);

    @Test
    void serverStartCreatesAMissingConfigFileEmpty() throws Exception {
        // No start() call, so no config file exists when the host boots.
        host = new ExampleHost(runDirectory, "Player");
        // The exact text pins the pretty-printed empty form, two-space indent and newline
        // included, and the file's path under config/.
        assertEquals("{\n  \"endpoints\": []\n}", Files.readString(runDirectory.resolve("config/easyllmvoice-server.json")));
        assertEquals(0, MainMod.getService().getConnectionStatusSnapshot().size());
    }

    @Test
    void serverStartAppliesTheConfigFileAndStopClosesItsEndpoints() throws Exception {
        EndpointStandIn endpoint = startEndpoint("Player");
        start(new EndpointConfig("agent", "Player", "127.0.0.1", endpoint.getPort(), true));
        // waitFor keeps ticking the host until the status map reports the endpoint connected.
        waitFor(() -> connected("agent"));
        host.stop();
        // Cleared so stopHost does not stop the host a second time, and so waitFor below only
        // sleeps and polls.
        host = null;
        waitFor(() -> endpoint.getConnections().isEmpty());
        // The status map must no longer report the endpoint once the host has stopped.
        assertFalse(connected("agent"));
    }

    @Test
    void serverCommandAnswersPermissionLevelTwoAndRefusesLower() throws Exception {
        start();
        List<String> feedback = new ArrayList<>();
        // The lambda collects each feedback message's string, so the list shows exactly what the
        // command sent at level 2, and the return value is the command's result, 1.
        assertEquals(1, host.serverCommands.execute("easyllmvoice", new class_2168(2, text -> feedback.add(text.getString()))));
        assertEquals(List.of("Use the Easy LLM with Voice client command /easyllmvoice to edit endpoints."), feedback);
        // At level 1 the requirement fails, which the dispatcher reports as
        // IllegalArgumentException; the size check then proves no feedback was added.
        assertThrows(IllegalArgumentException.class, () -> host.serverCommands.execute("easyllmvoice", new class_2168(1, text -> feedback.add(text.getString()))));
        assertEquals(1, feedback.size());
    }

    @Test
    void keyAndClientCommandRequestTheConfigAndOpenTheScreen() throws Exception {
        start(DISABLED);
        class_310 client = class_310.method_1551();
        // Reset so the later assertion proves the config came back from the server and was not
        // left over in the shared ClientState.
        ClientState.setConfig(ServerConfig.empty());
        client.field_1724 = null;
        // A press while field_1724 is null must be used up, not kept until a player appears: the
        // second tick, with the player set, opens nothing.
        class_304.press(GLFW.GLFW_KEY_V);
        host.tick();
        client.field_1724 = host.player;
        host.tick();
        assertNull(client.screen, "a press with no player is used up");

        // With the player set, a fresh press opens the screen and the request fills ClientState
        // with the saved endpoint.
        class_304.press(GLFW.GLFW_KEY_V);
        host.tick();
        assertInstanceOf(EndpointConfigScreen.class, client.screen);
        assertEquals(List.of(DISABLED), ClientState.getConfig().endpoints());

        // Screen dropped and config reset, so the chat command below must fetch and open on its
        // own.
        client.method_1507(null);
        ClientState.setConfig(ServerConfig.empty());
        assertEquals("Screen: EndpointConfigScreen", host.chat("/easyllmvoice"));
        assertEquals(List.of(DISABLED), ClientState.getConfig().endpoints());
    }

    @Test
    void configRequestAnswersWithConfigAndConnectionStatus() throws Exception {
        EndpointStandIn endpoint = startEndpoint("Player");
        EndpointConfig agent = new EndpointConfig("agent", "Player", "127.0.0.1", endpoint.getPort(), true);
        start(agent, DISABLED);
        waitFor(() -> connected("agent"));
        // The reply is already in ClientState when this returns, with no tick or wait in between.
        ClientEntrypoint.requestConfig();
        assertEquals(List.of(agent, DISABLED), ClientState.getConfig().endpoints());
        assertTrue(ClientState.isConnected("agent"));
        assertFalse(ClientState.isConnected("disabled"));
    }

    @Test
    void emptySnapshotParsesToAnEmptyConfig() throws Exception {
        start();
        ClientState.setConfig(new ServerConfig(List.of(DISABLED)));
        // An empty payload must replace the earlier one-endpoint config with an empty one rather
        // than keep it.
        ClientPlayNetworking.receive(new ConfigSnapshotPayload(""));
        assertEquals(List.of(), ClientState.getConfig().endpoints());
    }

    @Test
    void configUpdateFromLevelTwoIsSanitizedSavedAppliedAndSentBack() throws Exception {
        start(DISABLED);
        // The client's player becomes Op at level 2, so the update is sent as Op.
        class_310.method_1551().field_1724 = host.join("Op", 2, host.world, 0);
        EndpointConfig valid = new EndpointConfig("valid", "Op", "127.0.0.1", 9, false);
        // The second entry has a blank player name and is dropped, so only "valid" appears in the
        // reply, the file and the status keys.
        ClientEntrypoint.saveConfig(new ServerConfig(List.of(valid, new EndpointConfig("blank", "", "127.0.0.1", 9, true))));
        // The server's reply arrives only after ticks, so the test waits on the endpoint count.
        waitFor(() -> ClientState.getConfig().endpoints().size() == 1);
        assertEquals(List.of(valid), ClientState.getConfig().endpoints());
        assertEquals(List.of(valid), savedEndpoints());
        // The status keys show the new list was applied: "disabled" is gone.
        assertEquals(List.of("valid"), List.copyOf(MainMod.getService().getConnectionStatusSnapshot().keySet()));
    }

    @Test
    void configUpdateFromLowerPlayerChangesNothingAndSendsTheCurrentConfig() throws Exception {
        start(DISABLED);
        class_310.method_1551().field_1724 = host.join("Guest", 1, host.world, 0);
        ClientEntrypoint.saveConfig(new ServerConfig(List.of(new EndpointConfig("other", "Guest", "127.0.0.1", 9, false))));
        // Checked before any tick: the reply already in ClientState is the unchanged config, not
        // the rejected one.
        assertEquals(List.of(DISABLED), ClientState.getConfig().endpoints());
        // A tick before the file and status checks lets any deferred change show up.
        host.tick();
        assertEquals(List.of(DISABLED), savedEndpoints());
        assertEquals(List.of("disabled"), List.copyOf(MainMod.getService().getConnectionStatusSnapshot().keySet()));
    }
}
