package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Stand-in for Minecraft's cycling button (not served on Maven Central): a click moves to the next
 * value and calls the callback; the on/off builder cycles true and false.
 */
public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final BiConsumer<class_5676<T>, T> callback;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 message, List<T> values, T value, BiConsumer<class_5676<T>, T> callback) {
        super(x, y, width, height, message);
        this.values = values;
        this.value = value;
        this.callback = callback;
    }

    public static Builder<Boolean> method_32613(boolean initial) {
        return new Builder<>(List.of(true, false), initial);
    }

    public void method_32605(T value) {
        this.value = value;
    }

    public T method_32603() {
        return value;
    }

    /**
     * The value always moves forward here, whereas the game's cycling button moves back to the
     * previous value when Shift is held.
     */
    @Override
    protected void onClick() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        callback.accept(this, value);
    }

    @Override
    protected String displayText() {
        String shown = value instanceof Boolean on ? (on ? "ON" : "OFF") : String.valueOf(value);
        return getMessage().getString() + ": " + shown;
    }

    public static final class Builder<T> {
        private final List<T> values;
        private final T initial;

        private Builder(List<T> values, T initial) {
            this.values = values;
            this.initial = initial;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 message, BiConsumer<class_5676<T>, T> callback) {
            return new class_5676<>(x, y, width, height, message, values, initial, callback);
        }
    }
}
