package net.minecraft;

import java.awt.Font;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Stand-in for Minecraft's text field (not served on Maven Central): while focused and editable it
 * takes typed chars within its max length that its filter accepts, deletes one with backspace (key
 * 259), and calls its changed listener after each change. The cursor stays at the end.
 */
public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;

    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private boolean drawsBackground = true;
    private boolean editable = true;
    private Consumer<String> changedListener = value -> {
    };
    private Predicate<String> textPredicate = value -> true;

    public class_342(Font textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1856(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String value) {
        if (textPredicate.test(value)) {
            text = value.length() > maxLength ? value.substring(0, maxLength) : value;
            changedListener.accept(text);
        }
    }

    private boolean takesInput() {
        return isFocused() && editable && field_22764 && field_22763;
    }

    /**
     * Any char is appended here, whereas the game's field rejects chars that are not valid in chat
     * text, such as control chars, before writing.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!takesInput()) {
            return false;
        }
        String next = text + chr;
        if (next.length() <= maxLength && textPredicate.test(next)) {
            text = next;
            changedListener.accept(text);
        }
        return true;
    }

    /**
     * Only backspace is handled, whereas the game's field also handles delete, arrow, home, end
     * and clipboard keys.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!takesInput() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        String next = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        if (!next.equals(text) && textPredicate.test(next)) {
            text = next;
            changedListener.accept(text);
        }
        return true;
    }

    @Override
    public void render(class_332 context) {
        if (!field_22764) {
            return;
        }
        if (drawsBackground) {
            context.method_25294(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
            context.method_49601(getX(), getY(), getWidth(), getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        boolean showPlaceholder = text.isEmpty() && placeholder != null;
        // The trailing underscore shows for as long as the field is focused, whereas the game's
        // cursor blinks.
        String shown = (showPlaceholder ? placeholder.getString() : text) + (isFocused() ? "_" : "");
        context.method_27535(class_310.method_1551().textRenderer, class_2561.method_43470(shown), getX() + 4,
                getY() + (getHeight() - 8) / 2, showPlaceholder ? 0xFF707070 : 0xFFE0E0E0);
    }
}
