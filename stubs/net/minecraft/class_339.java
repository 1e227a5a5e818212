package net.minecraft;

/**
 * Stand-in for Minecraft's clickable widget (not served on Maven Central): a box with a message
 * that takes a left click while visible and active.
 */
public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Unlike the game's widget, which plays the button click sound before onClick, this stub plays
     * no sound on a click.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    protected String displayText() {
        return message.getString();
    }

    /**
     * Draws flat filled rectangles and a one-pixel border, where the game's widgets draw sprite
     * textures.
     */
    public void render(class_332 context) {
        if (!field_22764) {
            return;
        }
        context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF3C3C3C : 0xFF262626);
        context.method_49601(x, y, width, height, focused ? 0xFFFFFFFF : 0xFF000000);
        context.method_27534(class_310.method_1551().textRenderer, class_2561.method_43470(displayText()),
                x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
