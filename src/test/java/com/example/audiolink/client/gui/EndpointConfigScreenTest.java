/*
 * Works the endpoint config screen the way a player would: it opens the screen with the
 * /easyllmvoice chat command, finds widgets by their label, clicks at their centre, types one
 * character at a time and scrolls. It renders into an image-backed context whose drawn strings and
 * colours the assertions read. Edits travel to the server and are checked in the saved file
 * through HostTest, so each change is followed by a waitFor on that file.
 */
package com.example.audiolink.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.audiolink.HostTest;
import com.example.audiolink.client.ClientState;
import com.example.audiolink.config.ConfigSnapshotData;
import com.example.audiolink.config.EndpointConfig;

import example.EndpointStandIn;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;

import org.junit.jupiter.api.Test;

class EndpointConfigScreenTest extends HostTest {
    /**
     * Compared as parts of whole drawn-text records, so a right string in the wrong colour fails.
     */
    private static final int TEXT_COLOR = -2564375;
    private static final int OK_COLOR = -9712777;
    private static final int OFF_COLOR = -1739917;

    private EndpointConfigScreen screen() {
        return (EndpointConfigScreen) class_310.method_1551().screen;
    }

    private class_339 widget(String label) {
        // The first child whose message equals the label exactly; none throws, so a missing label
        // fails the test at once.
        return screen().children().stream().filter(child -> child.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    private void click(class_339 widget) {
        // Press then release at the centre, so the click lands inside the widget whatever its
        // size.
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        EndpointConfigScreen screen = screen();
        // The press must report it was handled; the release result is not checked.
        assertTrue(screen.method_25402(x, y, 0), "click taken");
        screen.method_25406(x, y, 0);
    }

    private void typeInto(String field, String text) {
        class_342 box = (class_342) widget(field);
        click(box);
        // The click focuses the box; key 259 is pressed until method_1882 reads empty, so old text
        // never mixes with the new.
        while (!box.method_1882().isEmpty()) {
            screen().method_25404(259, 0, 0);
        }
        // Each character goes through method_25400 separately, so the screen's filtering applies
        // to every keystroke.
        text.chars().forEach(chr -> screen().method_25400((char) chr, 0));
    }

    private List<class_332.DrawnText> render() {
        // A new 640 by 360 context per call, so texts() holds only this frame's draws; the 640
        // width also sets the scroll test's bar position.
        class_332 context = new class_332(new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB));
        screen().method_25394(context, 0, 0, 0);
        return context.texts();
    }

    @Test
    void formAddsSelectsAndRemovesEndpoints() throws Exception {
        start();
        host.chat("/easyllmvoice");
        List<String> texts = render().stream().map(class_332.DrawnText::string).toList();
        // With no endpoints saved, the headings and the empty-list message are drawn.
        assertTrue(texts.containsAll(List.of("Easy LLM with Voice", "New endpoint", "Player name", "Host / Port", "No endpoints yet.")), texts.toString());
        // No drawn string may still contain the raw "easyllmvoice." key prefix.
        assertTrue(texts.stream().noneMatch(text -> text.contains("easyllmvoice.")), texts.toString());

        class_339 add = widget("Add");
        // Add starts disabled because the player name is empty.
        assertFalse(add.field_22763, "no player name yet");
        typeInto("Player name", "Alex");
        assertTrue(add.field_22763);
        // "7x0000" leaves "70000": the x is refused, but 70000 is above 65535, so Add turns off.
        typeInto("Port", "7x0000");
        assertEquals("70000", ((class_342) widget("Port")).method_1882(), "digits only, five at most");
        assertFalse(add.field_22763, "port above 65535");
        // One more press of the key that typeInto clears with drops the last digit, leaving 7000,
        // which is in range and enables Add again.
        screen().method_25404(259, 0, 0);
        assertTrue(add.field_22763);
        click(add);
        // Add saves through the server, so the test waits for the file rather than reading it at
        // once.
        waitFor(() -> savedEndpoints().size() == 1);
        assertEquals("Alex", savedEndpoints().get(0).playerName());
        assertEquals(7000, savedEndpoints().get(0).port());

        // Only the name is retyped, and clicking Enabled flips the toggle, so the second saved
        // entry is switched off.
        typeInto("Player name", "Sam");
        click(widget("Enabled"));
        click(widget("Add"));
        waitFor(() -> savedEndpoints().size() == 2);
        assertFalse(savedEndpoints().get(1).enabled());

        // A row's label gives name, host, port and [ON]; clicking it loads that entry back into
        // the form.
        click(widget("Alex @ 127.0.0.1:7000 [ON]"));
        assertEquals("Alex", ((class_342) widget("Player name")).method_1882());
        // A -10 wheel step scrolls down toward the selected entry's details.
        screen().method_25401(320, 200, 0, -10);
        assertTrue(render().containsAll(List.of(
                new class_332.DrawnText("Player: Alex", TEXT_COLOR), new class_332.DrawnText("Port: 7000", TEXT_COLOR),
                new class_332.DrawnText("Connected: False", OFF_COLOR))));
        // Remove acts on the selected entry, Alex, leaving Sam as the one saved entry.
        click(widget("Remove"));
        waitFor(() -> savedEndpoints().size() == 1);
        assertEquals("Sam", savedEndpoints().get(0).playerName());

        click(widget("Close"));
        assertNull(class_310.method_1551().screen);
    }

    @Test
    void refreshAsksAgainAndShowsTheConnectedEndpoint() throws Exception {
        EndpointStandIn endpoint = startEndpoint("Player");
        start(new EndpointConfig("agent", "Player", "127.0.0.1", endpoint.getPort(), true));
        host.chat("/easyllmvoice");
        waitFor(() -> connected("agent"));
        // With the client snapshot emptied, a "Connected: True" line can only come from the
        // request that Refresh sends.
        ClientState.setSnapshot(ConfigSnapshotData.empty());
        // Scrolled down first so Refresh is in view and takes the click.
        screen().method_25401(320, 200, 0, -10);
        click(widget("Refresh"));
        assertTrue(render().contains(new class_332.DrawnText("Connected: True", OK_COLOR)));
    }

    @Test
    void scrollWheelAndScrollbarDragMoveTheContent() throws Exception {
        // Two entries give the form enough height to scroll.
        start(new EndpointConfig("a", "Alex", "127.0.0.1", 9, false), new EndpointConfig("b", "Sam", "127.0.0.1", 9, false));
        host.chat("/easyllmvoice");
        class_339 nameBox = widget("Player name");
        int top = nameBox.getY();
        // One notch down moves the form up 20 pixels; five notches up return it exactly to the
        // start, so scrolling stops at the top.
        screen().method_25401(320, 200, 0, -1);
        assertEquals(top - 20, nameBox.getY());
        screen().method_25401(320, 200, 0, 5);
        assertEquals(top, nameBox.getY());

        // Works out to 320 - 240 + 480 - 16 + 4 = 548; a press there at y 80 dragged to y 400
        // moves the content far enough that the name box is hidden and Remove shows.
        int barX = 640 / 2 - 240 + 480 - 16 + 4;
        screen().method_25402(barX, 80, 0);
        screen().method_25403(barX, 400, 0, 0, 320);
        screen().method_25406(barX, 400, 0);
        assertFalse(nameBox.field_22764, "scrolled out of view");
        assertTrue(widget("Remove").field_22764);

        // One notch down from the top starts Sam's row 6 pixels above the viewport bottom; a
        // click on the top of Close, in the footer below, must still close.
        screen().method_25401(320, 200, 0, 100);
        screen().method_25401(320, 200, 0, -1);
        class_339 close = widget("Close");
        assertTrue(screen().method_25402(close.getX() + 10, close.getY() + 2, 0));
        assertNull(class_310.method_1551().screen);
    }
}
