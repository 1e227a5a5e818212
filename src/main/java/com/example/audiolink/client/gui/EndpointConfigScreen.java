/*
 * Runs a screen that edits the list of endpoint entries (player name, host, port, enabled flag)
 * held in ClientState, and saves every add or remove through ClientEntrypoint.saveConfig after
 * ServerConfig.sanitize. method_25426 rebuilds all widgets and one selection button per endpoint,
 * then fills the form from the selected entry or from draft defaults. buildRows describes the
 * scrollable content as a fixed sequence of rows: updateWidgetLayout positions the widgets from
 * it, and method_25394 draws its text rows with the same y arithmetic, so both passes must walk
 * the same list. The shared state is selectedIndex, scrollY, maxScroll and the frame bounds;
 * updateFrameBounds must run before any layout, and updateWidgetState after it. A tick counter
 * requests the config again every 20 ticks.
 */
package com.example.audiolink.client.gui;

import com.example.audiolink.client.ClientEntrypoint;
import com.example.audiolink.client.ClientState;
import com.example.audiolink.config.EndpointConfig;
import com.example.audiolink.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public final class EndpointConfigScreen extends class_437 {
    /**
     * Packed colors with alpha in the top byte, so PANEL_BG with F0 alpha is nearly opaque.
     */
    private static final int PANEL_BG = 0xF0101018;
    private static final int PANEL_BORDER = 0xFF7A8699;
    private static final int SECTION_COLOR = 0xFFE8ECF4;
    private static final int TEXT_COLOR = 0xFFD8DEE9;
    private static final int MUTED_TEXT_COLOR = 0xFF9AA5B1;
    private static final int OK_COLOR = 0xFF6BCB77;
    private static final int OFF_COLOR = 0xFFE57373;

    /**
     * ROW_GAP is added after every row in both updateWidgetLayout and method_25394, so both passes
     * compute the same y for each row.
     */
    private static final int CONTENT_PADDING = 16;
    private static final int ROW_GAP = 8;
    /**
     * One unit of wheel verticalAmount moves scrollY by 20 pixels.
     */
    private static final int VIEWPORT_SCROLL_STEP = 20;
    private static final int SCROLLBAR_WIDTH = 8;

    /**
     * Working copy of ClientState's endpoints; endpointButtons is parallel to it, with button i
     * selecting endpoints.get(i), so its size must never exceed endpoints' size.
     */
    private final List<EndpointConfig> endpoints = new ArrayList<>();
    private final List<class_4185> endpointButtons = new ArrayList<>();

    /**
     * -1 means no selection; any other value is treated as an index into endpoints only after a
     * range check.
     */
    private int selectedIndex = -1;
    private int scrollY;
    private int refreshTicker;
    /**
     * Set by updateWidgetLayout; it stays 0 until the first layout, so the clamp in method_25426
     * then pins scrollY to 0.
     */
    private int maxScroll;
    /**
     * scrollbarGrabOffset is the distance from the thumb's top to the pointer at press time, so
     * the thumb keeps the same point under the pointer while dragging.
     */
    private boolean draggingScrollbar;
    private double scrollbarGrabOffset;
    /**
     * Recomputed by updateFrameBounds on every frame and on every layout pass.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int contentBottom;
    private int contentLeft;
    private int contentWidth;

    private class_342 playerNameBox;
    private class_342 hostBox;
    private class_342 portBox;
    private class_5676<Boolean> enabledButton;
    private class_4185 addButton;
    private class_4185 removeButton;
    private class_4185 reloadButton;
    private class_4185 closeButton;

    public EndpointConfigScreen() {
        super(class_2561.method_43471("easyllmvoice.screen.title"));
    }

    /**
     * Every build starts from method_37067, then reloads endpoints before any button is made, so
     * the number of endpoint buttons matches the freshly loaded list.
     */
    @Override
    protected void method_25426() {
        method_37067();

        reloadEndpointsFromClientState();
        endpointButtons.clear();
        // Keeps the old scroll position across a rebuild when it is still within the last layout's
        // maxScroll.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        playerNameBox = new class_342(field_22793, 0, 0, 200, 20, class_2561.method_43471("easyllmvoice.screen.player_name"));
        playerNameBox.method_1880(32);
        playerNameBox.method_47404(class_2561.method_43471("easyllmvoice.screen.player_name.hint"));
        playerNameBox.method_1856(true);
        playerNameBox.method_1863(value -> onFormEdited());
        method_37063(playerNameBox);

        hostBox = new class_342(field_22793, 0, 0, 80, 20, class_2561.method_43471("easyllmvoice.screen.host"));
        hostBox.method_1880(255);
        hostBox.method_47404(class_2561.method_43471("easyllmvoice.screen.host.hint"));
        hostBox.method_1856(true);
        hostBox.method_1863(value -> onFormEdited());
        method_37063(hostBox);

        portBox = new class_342(field_22793, 0, 0, 80, 20, class_2561.method_43471("easyllmvoice.screen.port"));
        portBox.method_1880(5);
        // Only digits or an empty string get through, and with the 5-character limit the largest
        // entry is 99999, which parsePort then rejects as out of range.
        portBox.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        portBox.method_47404(class_2561.method_43471("easyllmvoice.screen.port.hint"));
        portBox.method_1856(true);
        portBox.method_1863(value -> onFormEdited());
        method_37063(portBox);

        // Starts on true; every toggle runs onFormEdited, like the text boxes.
        enabledButton = class_5676.method_32613(true)
            .method_32617(0, 0, 200, 20, class_2561.method_43471("easyllmvoice.screen.enabled"), (button, value) -> onFormEdited());
        method_37063(enabledButton);

        // The loop index is copied into an effectively final local so each lambda keeps its own
        // index. A click selects that entry, loads it into the form, redraws the "> " marker, lays
        // out again and moves focus to the name box.
        for (int i = 0; i < endpoints.size(); i++) {
            int index = i;
            class_4185 endpointButton = class_4185.method_46430(class_2561.method_43473(), button -> {
                this.selectedIndex = index;
                this.loadSelectionIntoForm();
                this.updateEndpointButtonMessages();
                this.updateWidgetState();
                this.updateWidgetLayout();
                this.focusField(this.playerNameBox);
            }).method_46434(0, 0, 200, 20).method_46431();
            endpointButtons.add(method_37063(endpointButton));
        }

        // Ignored when the form is invalid, even though updateWidgetState also deactivates the
        // button then. The new entry gets a random UUID and is selected as the last index before
        // the push, whose reload clamps the index if sanitizing shrank the list. rebuildScreen is
        // needed because the button count changed.
        addButton = method_37063(class_4185.method_46430(class_2561.method_43471("easyllmvoice.screen.add"), button -> {
            if (!isFormValid()) {
                return;
            }

            EndpointConfig endpoint = readFormAsEndpoint(UUID.randomUUID().toString());
            endpoints.add(endpoint);
            selectedIndex = endpoints.size() - 1;
            pushEndpointsToServer();
            updateEndpointButtonMessages();
            updateWidgetState();
            rebuildScreen();
        }).method_46434(0, 0, 98, 20).method_46431());

        // After removal the selection stays at the same index, now the next entry, or drops to the
        // last one. Example: three entries with index 2 removed leaves size 2, and min(2, 1)
        // selects index 1.
        removeButton = method_37063(class_4185.method_46430(class_2561.method_43471("easyllmvoice.screen.remove"), button -> {
            if (selectedIndex < 0 || selectedIndex >= endpoints.size()) {
                return;
            }

            endpoints.remove(selectedIndex);
            selectedIndex = endpoints.isEmpty() ? -1 : Math.min(selectedIndex, endpoints.size() - 1);
            pushEndpointsToServer();
            rebuildScreen();
        }).method_46434(0, 0, 98, 20).method_46431());

        // The rebuild reads whatever ClientState holds at the moment of the click.
        reloadButton = method_37063(class_4185.method_46430(class_2561.method_43471("easyllmvoice.screen.refresh"), button -> {
            ClientEntrypoint.requestConfig();
            rebuildScreen();
        }).method_46434(0, 0, 90, 20).method_46431());

        closeButton = method_37063(class_4185.method_46430(class_2561.method_43471("easyllmvoice.screen.close"), button -> {
            class_310.method_1551().method_1507(null);
        }).method_46434(0, 0, 90, 20).method_46431());

        // Both branches write into the boxes, so this must come after all widgets exist.
        if (selectedIndex >= 0) {
            loadSelectionIntoForm();
        } else {
            loadDraftDefaults();
        }

        // updateWidgetLayout calls updateWidgetState again at its end, once the visible flags are
        // set.
        updateEndpointButtonMessages();
        updateWidgetState();
        updateWidgetLayout();
        method_48265(playerNameBox);
        focusField(playerNameBox);
    }

    /**
     * Runs the full build, then reloads the form for the current selection and lays out again;
     * callers use it whenever the endpoint list changed and the buttons must be recreated.
     */
    private void rebuildScreen() {
        method_25426();
        if (selectedIndex >= 0) {
            loadSelectionIntoForm();
        } else {
            loadDraftDefaults();
        }
        updateEndpointButtonMessages();
        updateWidgetState();
        updateWidgetLayout();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Ask the server for the current config about once per second
        refreshTicker++;
        // The counter is reset to 0 on reaching 20, so a request goes out on every 20th tick.
        if (refreshTicker >= 20) {
            refreshTicker = 0;
            ClientEntrypoint.requestConfig();
        }
    }

    /**
     * Because of Math.max(0, ...), an empty selection becomes 0 whenever the list is non-empty.
     * Example: selectedIndex -1 with three entries gives max(0, min(-1, 2)) = 0, so the first
     * entry is selected.
     */
    private void reloadEndpointsFromClientState() {
        endpoints.clear();
        endpoints.addAll(ClientState.getConfig().endpoints());
        selectedIndex = endpoints.isEmpty() ? -1 : Math.max(0, Math.min(selectedIndex, endpoints.size() - 1));
    }

    /**
     * The local list first takes the sanitized entries, but the reload at the end replaces it with
     * whatever ClientState.getConfig() returns after saveConfig, so the screen shows ClientState's
     * view.
     */
    private void pushEndpointsToServer() {
        ServerConfig config = new ServerConfig(endpoints).sanitize();
        endpoints.clear();
        endpoints.addAll(config.endpoints());
        ClientEntrypoint.saveConfig(config);
        reloadEndpointsFromClientState();
    }

    /**
     * Falls back to draft defaults when the index is out of range.
     */
    private void loadSelectionIntoForm() {
        EndpointConfig endpoint = getSelectedEndpoint();
        if (endpoint == null) {
            loadDraftDefaults();
            return;
        }

        playerNameBox.method_1852(endpoint.playerName());
        hostBox.method_1852(endpoint.host());
        portBox.method_1852(Integer.toString(endpoint.port()));
        enabledButton.method_32605(endpoint.enabled());
    }

    /**
     * 8765 is also the port readFormAsEndpoint uses when the port box holds no valid port.
     */
    private void loadDraftDefaults() {
        playerNameBox.method_1852("");
        hostBox.method_1852("127.0.0.1");
        portBox.method_1852("8765");
        enabledButton.method_32605(true);
    }

    /**
     * Panel, subtitle and footer strip are drawn first, the widgets next through super, and the
     * content text last. The frame bounds are refreshed each frame, but widget positions change
     * only in updateWidgetLayout.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        updateFrameBounds();

        guiGraphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        guiGraphics.method_49601(panelX, panelY, panelWidth, panelHeight, PANEL_BORDER);
        guiGraphics.method_27534(field_22793, field_22785, field_22789 / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.method_27535(field_22793, class_2561.method_43471("easyllmvoice.screen.subtitle"), contentLeft, panelY + 28, MUTED_TEXT_COLOR);

        // The footer strip covers contentBottom + 4 to contentBottom + 36, behind the bottom hint
        // and the close button.
        int footerTop = contentBottom + 10;
        guiGraphics.method_25294(panelX + 1, footerTop - 6, panelX + panelWidth - 1, footerTop + 26, 0xAA1A2029);
        guiGraphics.method_27535(field_22793, class_2561.method_43471("easyllmvoice.screen.bottom_hint"), contentLeft, footerTop, MUTED_TEXT_COLOR);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // Widget and spacer rows have null text and only advance y. A text row is drawn when any
        // part of it overlaps the viewport, so it may stick out past the edges.
        int y = contentTop - scrollY;
        for (Row row : buildRows()) {
            if (row.text != null && y + row.height >= contentTop && y <= contentBottom) {
                guiGraphics.method_27535(field_22793, row.text, contentLeft, y, row.color);
            }
            y += row.height + ROW_GAP;
        }

        renderScrollbar(guiGraphics);
    }

    /**
     * panelY is fixed at 28, so panelHeight always comes out as the screen height - 40. Example:
     * a 600 by 300 screen gives panelX 60, panelWidth 480, contentLeft 76,
     * contentWidth 432, contentTop 76, contentBottom 246.
     */
    private void updateFrameBounds() {
        panelX = Math.max(16, field_22789 / 2 - 240);
        panelY = 28;
        panelWidth = Math.min(480, field_22789 - 32);
        panelHeight = Math.min(field_22790 - 36, field_22790 - panelY - 12);
        contentLeft = panelX + CONTENT_PADDING;
        // Besides the padding on both sides, the scrollbar width and an 8 px gap before it are
        // taken off the content width.
        contentWidth = panelWidth - CONTENT_PADDING * 2 - SCROLLBAR_WIDTH - 8;
        contentTop = panelY + 48;
        // The 42 px below contentBottom hold the footer hint and the close button.
        contentBottom = panelY + panelHeight - 42;
    }

    /**
     * A fresh list is built on every call and its order is the screen's vertical order. Text rows
     * are 10 or 12 px high and widget rows 20 px. It reads endpointButtons and the widget fields,
     * so it must only run after method_25426 has created them.
     */
    private List<Row> buildRows() {
        List<Row> rows = new ArrayList<>();

        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.form_section"), SECTION_COLOR, 12));
        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.player_name"), TEXT_COLOR, 10));
        rows.add(Row.widget(playerNameBox));
        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.host")
            .method_27693(" / ")
            .method_10852(class_2561.method_43471("easyllmvoice.screen.port")), TEXT_COLOR, 10));
        rows.add(Row.widgets(hostBox, portBox));
        rows.add(Row.widget(enabledButton));
        rows.add(Row.widget(addButton));
        rows.add(Row.space(8));

        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.endpoint_list"), SECTION_COLOR, 12));
        rows.add(Row.space(4));
        // With no endpoints a single text row takes the place of the button rows, which changes
        // the total height and thus maxScroll.
        if (endpointButtons.isEmpty()) {
            rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.empty"), TEXT_COLOR, 10));
        } else {
            for (class_4185 button : endpointButtons) {
                rows.add(Row.widget(button));
            }
        }

        rows.add(Row.space(8));
        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.endpoint_detail"), SECTION_COLOR, 12));
        // These three rows go through getPreviewEndpoint, so they show the unsaved form text,
        // while the connection row below uses the saved selection.
        rows.add(Row.text(selectedPlayerText(), TEXT_COLOR, 10));
        rows.add(Row.text(selectedHostText(), TEXT_COLOR, 10));
        rows.add(Row.text(selectedPortText(), TEXT_COLOR, 10));
        rows.add(Row.text(selectedConnectionText(), selectedConnectionColor(), 10));
        rows.add(Row.space(4));
        rows.add(Row.text(class_2561.method_43471("easyllmvoice.screen.quickstart"), MUTED_TEXT_COLOR, 10));
        rows.add(Row.widgets(removeButton, reloadButton));
        return rows;
    }

    /**
     * Every content widget is hidden first. placeWidget then shows only those whose row overlaps
     * the viewport and ends above the footer's buttons, so widgets left out of buildRows stay
     * hidden.
     */
    private void updateWidgetLayout() {
        updateFrameBounds();
        setContentWidgetsVisible(false);

        // A viewport shorter than 40 px still counts as 40 when maxScroll is derived.
        int visibleHeight = Math.max(40, contentBottom - contentTop);
        int totalHeight = 0;
        List<Row> rows = buildRows();
        for (Row row : rows) {
            totalHeight += row.height + ROW_GAP;
        }
        // Example: rows totalling 400 px in a 170 px viewport give maxScroll 230.
        maxScroll = Math.max(0, totalHeight - visibleHeight);
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        int y = contentTop - scrollY;
        for (Row row : rows) {
            // One widget spans the full content width, two share it with an 8 px gap. Example:
            // contentWidth 432 gives halfWidth (432 - 8) / 2 = 212, and the right widget starts at
            // contentLeft + 220 with width 212.
            if (row.widgets.size() == 1) {
                placeWidget(row.widgets.get(0), contentLeft, y, contentWidth, row.height);
            } else if (row.widgets.size() == 2) {
                int gap = 8;
                int halfWidth = (contentWidth - gap) / 2;
                placeWidget(row.widgets.get(0), contentLeft, y, halfWidth, row.height);
                placeWidget(row.widgets.get(1), contentLeft + halfWidth + gap, y, contentWidth - halfWidth - gap, row.height);
            }
            y += row.height + ROW_GAP;
        }

        // The close button takes the right half of the footer. Example: contentWidth 432 gives
        // buttonWidth 213, so it starts at contentLeft + 219 with width 213.
        int bottomY = contentBottom + 8;
        int buttonWidth = (contentWidth - 6) / 2;
        placeFooterWidget(closeButton, contentLeft + buttonWidth + 6, bottomY, contentWidth - buttonWidth - 6);
        // Called last because it copies the visible flags, which the layout above has just set.
        updateWidgetState();
    }

    /**
     * The height argument is used only for the visibility test; the widget keeps its own height.
     */
    private void placeWidget(class_339 widget, int x, int y, int width, int height) {
        widget.method_46421(x);
        widget.method_46419(y);
        widget.method_25358(width);
        // Hide widgets scrolled outside the content viewport, and those that would hang down into
        // the footer's close button at contentBottom + 8 and take its clicks
        boolean visible = y + height >= contentTop && y + height <= contentBottom + 8;
        widget.field_22764 = visible;
        // A hidden widget also gets method_25365(false), the same call focusField uses on the
        // boxes it does not target. Example with contentTop 76 and contentBottom 246: a 20 px row
        // at y 230 ends at 250 and is shown, while one at y 240 ends at 260, past 254, and is
        // hidden.
        if (!visible) {
            widget.method_25365(false);
        }
    }

    /**
     * Always shown, whatever the scroll position.
     */
    private void placeFooterWidget(class_339 widget, int x, int y, int width) {
        widget.method_46421(x);
        widget.method_46419(y);
        widget.method_25358(width);
        widget.field_22764 = true;
    }

    /**
     * reloadButton and closeButton are not reset here; reloadButton still gets its flag from
     * placeWidget on every layout because it is in the last row.
     */
    private void setContentWidgetsVisible(boolean visible) {
        for (class_4185 button : endpointButtons) {
            button.field_22764 = visible;
        }
        playerNameBox.field_22764 = visible;
        hostBox.field_22764 = visible;
        portBox.field_22764 = visible;
        enabledButton.field_22764 = visible;
        addButton.field_22764 = visible;
        removeButton.field_22764 = visible;
    }

    private void updateWidgetState() {
        // The range check matters because the index can outlive the list it pointed into.
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < endpoints.size();
        boolean formValid = isFormValid();

        // Each control is active only while it is visible. Add also needs a valid form, and
        // remove needs an in-range selection.
        playerNameBox.method_1888(true);
        playerNameBox.field_22763 = playerNameBox.field_22764;

        hostBox.method_1888(true);
        hostBox.field_22763 = hostBox.field_22764;

        portBox.method_1888(true);
        portBox.field_22763 = portBox.field_22764;

        enabledButton.field_22763 = enabledButton.field_22764;
        addButton.field_22763 = addButton.field_22764 && formValid;
        removeButton.field_22763 = removeButton.field_22764 && hasSelection;
        // Reload and close stay active whatever their visible flags say.
        reloadButton.field_22763 = true;
        closeButton.field_22763 = true;
    }

    /**
     * Name and host are stored untrimmed. A port outside 1..65535 falls back to 8765; for example
     * "70000" parses to -1 and becomes 8765.
     */
    private EndpointConfig readFormAsEndpoint(String id) {
        int port = parsePort(portBox.method_1882());
        return new EndpointConfig(id, playerNameBox.method_1882(), hostBox.method_1882(), port > 0 ? port : 8765, enabledButton.method_32603());
    }

    /**
     * Trimming makes a whitespace-only name or host invalid, and a port of "0" fails because
     * parsePort needs 1..65535.
     */
    private boolean isFormValid() {
        return !playerNameBox.method_1882().trim().isEmpty()
            && !hostBox.method_1882().trim().isEmpty()
            && parsePort(portBox.method_1882()) > 0;
    }

    private void updateEndpointButtonMessages() {
        for (int i = 0; i < endpointButtons.size(); i++) {
            EndpointConfig endpoint = endpoints.get(i);
            String marker = i == selectedIndex ? "> " : "";
            String status = endpoint.enabled() ? "ON" : "OFF";
            String playerName = endpoint.playerName().isBlank()
                ? class_2561.method_43469("easyllmvoice.screen.unnamed_endpoint", i + 1).getString()
                : endpoint.playerName();
            String host = endpoint.host().isBlank() ? "?" : endpoint.host();
            String port = endpoint.port() > 0 ? Integer.toString(endpoint.port()) : "?";
            endpointButtons.get(i).method_25355(class_2561.method_43470(marker + playerName + " @ " + host + ":" + port + " [" + status + "]"));
        }
    }

    /**
     * Only the target among the three boxes gets true, so at most one of them is marked, and the
     * target is then passed to method_25395.
     */
    private void focusField(class_342 target) {
        playerNameBox.method_25365(target == playerNameBox);
        hostBox.method_25365(target == hostBox);
        portBox.method_25365(target == portBox);
        this.method_25395(target);
    }

    private EndpointConfig getSelectedEndpoint() {
        if (selectedIndex < 0 || selectedIndex >= endpoints.size()) {
            return null;
        }
        return endpoints.get(selectedIndex);
    }

    /**
     * Before the boxes exist it returns the saved selection. After that it builds an entry from
     * the current form text, keeping the selection's id or making a new random UUID on each call
     * when nothing is selected.
     */
    private EndpointConfig getPreviewEndpoint() {
        EndpointConfig selected = getSelectedEndpoint();
        if (playerNameBox == null || hostBox == null || portBox == null || enabledButton == null) {
            return selected;
        }
        String id = selected == null ? UUID.randomUUID().toString() : selected.id();
        return readFormAsEndpoint(id);
    }

    private class_2561 selectedPlayerText() {
        EndpointConfig endpoint = getPreviewEndpoint();
        String value = endpoint == null || endpoint.playerName().isBlank() ? "-" : endpoint.playerName();
        return class_2561.method_43469("easyllmvoice.screen.detail.player", value);
    }

    private class_2561 selectedHostText() {
        EndpointConfig endpoint = getPreviewEndpoint();
        String value = endpoint == null || endpoint.host().isBlank() ? "-" : endpoint.host();
        return class_2561.method_43469("easyllmvoice.screen.detail.host", value);
    }

    private class_2561 selectedPortText() {
        EndpointConfig endpoint = getPreviewEndpoint();
        String value = endpoint == null || endpoint.port() <= 0 ? "-" : Integer.toString(endpoint.port());
        return class_2561.method_43469("easyllmvoice.screen.detail.port", value);
    }

    /**
     * Always reports "False" when nothing is selected; otherwise asks ClientState by the saved
     * entry's id.
     */
    private class_2561 selectedConnectionText() {
        EndpointConfig endpoint = getSelectedEndpoint();
        if (endpoint == null) {
            return class_2561.method_43469("easyllmvoice.screen.detail.connected", "False");
        }
        return class_2561.method_43469("easyllmvoice.screen.detail.connected", ClientState.isConnected(endpoint.id()) ? "True" : "False");
    }

    private int selectedConnectionColor() {
        EndpointConfig endpoint = getSelectedEndpoint();
        return endpoint != null && ClientState.isConnected(endpoint.id()) ? OK_COLOR : OFF_COLOR;
    }

    /**
     * Button labels read the saved endpoints, so a form edit changes the detail rows and Add's
     * active state, not the labels.
     */
    private void onFormEdited() {
        updateEndpointButtonMessages();
        updateWidgetState();
    }

    /**
     * The track sits inside the panel's right padding and spans the viewport height, at least 20
     * px.
     */
    private void renderScrollbar(class_332 guiGraphics) {
        int barX = panelX + panelWidth - CONTENT_PADDING;
        int barY = contentTop;
        int barHeight = Math.max(20, contentBottom - contentTop);
        guiGraphics.method_25294(barX, barY, barX + SCROLLBAR_WIDTH, barY + barHeight, 0x66303A46);

        // Thumb size is proportional to the visible share of the content
        int thumbHeight = Math.max(28, (int) ((float) barHeight / (barHeight + maxScroll) * barHeight));
        // Example: barHeight 170 and maxScroll 230 give a thumb of 170 / 400 * 170 = 72 px and a
        // range of 98; scrollY 115 is halfway, so the thumb top is contentTop + 49.
        int thumbRange = Math.max(1, barHeight - thumbHeight);
        int thumbY = barY + (maxScroll == 0 ? 0 : (int) ((float) scrollY / maxScroll * thumbRange));
        guiGraphics.method_25294(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xD0C7D0DB);
        guiGraphics.method_49601(barX, thumbY, SCROLLBAR_WIDTH, thumbHeight, 0xFFFFFFFF);
    }

    /**
     * Uses the same x range as the drawn track, and the content rows' vertical bounds.
     */
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        int barX = panelX + panelWidth - CONTENT_PADDING;
        return mouseX >= barX && mouseX <= barX + SCROLLBAR_WIDTH && mouseY >= contentTop && mouseY <= contentBottom;
    }

    /**
     * Only wheel input over the content area scrolls; a positive verticalAmount moves up. Example:
     * verticalAmount 1 lowers scrollY by 20 before clamping, then the layout moves the widgets.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= contentTop && mouseY <= contentBottom) {
            scrollY -= (int) (verticalAmount * VIEWPORT_SCROLL_STEP);
            scrollY = Math.max(0, Math.min(scrollY, maxScroll));
            updateWidgetLayout();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The scrollbar is checked first, with the thumb computed by the same formula renderScrollbar
     * draws, so the grab offset matches the drawn thumb. Clicks on a visible box are forwarded and
     * focused here and return true, so super never sees them.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && isOverScrollbar(mouseX, mouseY)) {
            draggingScrollbar = true;
            int barHeight = Math.max(20, contentBottom - contentTop);
            int thumbHeight = Math.max(28, (int) ((float) barHeight / (barHeight + maxScroll) * barHeight));
            int thumbRange = Math.max(1, barHeight - thumbHeight);
            int thumbY = contentTop + (maxScroll == 0 ? 0 : (int) ((float) scrollY / maxScroll * thumbRange));
            scrollbarGrabOffset = mouseY - thumbY;
            return true;
        }
        if (playerNameBox.field_22764 && playerNameBox.method_25405(mouseX, mouseY)) {
            playerNameBox.method_25402(mouseX, mouseY, button);
            focusField(playerNameBox);
            return true;
        }
        if (hostBox.field_22764 && hostBox.method_25405(mouseX, mouseY)) {
            hostBox.method_25402(mouseX, mouseY, button);
            focusField(hostBox);
            return true;
        }
        if (portBox.field_22764 && portBox.method_25405(mouseX, mouseY)) {
            portBox.method_25402(mouseX, mouseY, button);
            focusField(portBox);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Only the left button ends a drag, matching the button that starts it.
        if (button == 0) {
            draggingScrollbar = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Inverts the thumb formula to turn the thumb top into a scroll position. Example: thumbRange
     * 98 and maxScroll 230 with the thumb top 49 px below contentTop give ratio 0.5 and scrollY
     * 115; clamping the ratio keeps scrollY within 0..maxScroll.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar) {
            int barHeight = Math.max(20, contentBottom - contentTop);
            int thumbHeight = Math.max(28, (int) ((float) barHeight / (barHeight + maxScroll) * barHeight));
            int thumbRange = Math.max(1, barHeight - thumbHeight);
            double thumbTop = mouseY - scrollbarGrabOffset;
            double ratio = (thumbTop - contentTop) / thumbRange;
            ratio = Math.max(0.0, Math.min(1.0, ratio));
            scrollY = (int) (ratio * maxScroll);
            updateWidgetLayout();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * The boxes are asked in the order name, host, port, and only visible ones; the first that
     * returns true consumes the key. The null checks cover calls before method_25426 has created
     * them.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (playerNameBox != null && playerNameBox.field_22764 && playerNameBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (hostBox != null && hostBox.field_22764 && hostBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (portBox != null && portBox.field_22764 && portBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Same order and rules as key presses, applied to typed characters.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        if (playerNameBox != null && playerNameBox.field_22764 && playerNameBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        if (hostBox != null && hostBox.field_22764 && hostBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        if (portBox != null && portBox.field_22764 && portBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Returns -1 for anything that does not parse after trimming, including null and blank input,
     * and for values outside 1..65535. Example: "080" gives 80, "0" gives -1.
     */
    private static int parsePort(String value) {
        try {
            int port = Integer.parseInt(value == null ? "" : value.trim());
            return port >= 1 && port <= 65535 ? port : -1;
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * One vertical slot in the content. Text rows are only drawn by method_25394 and widget rows
     * only placed by updateWidgetLayout; both advance y by height plus ROW_GAP.
     */
    private static final class Row {
        private final class_2561 text;
        private final int color;
        private final int height;
        private final List<class_339> widgets;

        private Row(class_2561 text, int color, int height, List<class_339> widgets) {
            this.text = text;
            this.color = color;
            this.height = height;
            this.widgets = widgets;
        }

        private static Row text(class_2561 text, int color, int height) {
            return new Row(text, color, height, List.of());
        }

        private static Row space(int height) {
            return new Row(null, 0, height, List.of());
        }

        /**
         * Fixed at 20 px, the height every widget on this screen is created with.
         */
        private static Row widget(class_339 widget) {
            return new Row(null, 0, 20, List.of(widget));
        }

        private static Row widgets(class_339 left, class_339 right) {
            return new Row(null, 0, 20, List.of(left, right));
        }
    }
}
