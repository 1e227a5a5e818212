package net.minecraft;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's screen (not served on Maven Central): children in order, a click to the
 * visible, active child under the mouse, keys and chars to the focused child.
 */
public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected Font field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public void init(class_310 client, int width, int height) {
        field_22793 = client.textRenderer;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    public List<class_339> children() {
        return children;
    }

    protected void method_25426() {
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_48265(class_339 widget) {
        method_25395(widget);
    }

    public void method_25395(class_339 widget) {
        if (focused != null && focused != widget) {
            focused.method_25365(false);
        }
        focused = widget;
        if (widget != null) {
            widget.method_25365(true);
        }
    }

    public void method_25393() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.render(context);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF101018);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /**
     * On a hit the game's screen also starts dragging for the left button, but this stub tracks no
     * dragging.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click may rebuild the children, so the loop ends at the first child that takes it.
        for (class_339 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /**
     * Every key goes only to the focused child, whereas the game's screen first handles Escape,
     * which closes it, and Tab navigation between children.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
