package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's key binding (not served on Maven Central): the host queues presses of a
 * key code, and method_1436 consumes one.
 */
public class class_304 {
    private static final List<class_304> BINDINGS = new CopyOnWriteArrayList<>();

    private final int keyCode;
    private int timesPressed;

    public class_304(String translationKey, int keyCode, String category) {
        this.keyCode = keyCode;
        BINDINGS.add(this);
    }

    public static void press(int keyCode) {
        BINDINGS.stream().filter(binding -> binding.keyCode == keyCode).forEach(binding -> binding.timesPressed++);
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }
}
