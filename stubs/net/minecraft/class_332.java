package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's draw context (not served on Maven Central): paints on an image (headless
 * AWT) and keeps each text it drew with its colour, so a run or a test can read the screen.
 */
public class class_332 {
    private final Graphics2D graphics;
    private final List<DrawnText> texts = new ArrayList<>();

    public class_332(BufferedImage image) {
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_27534(Font font, class_2561 text, int centerX, int y, int color) {
        method_27535(font, text, centerX - graphics.getFontMetrics(font).stringWidth(text.getString()) / 2, y, color);
    }

    public void method_27535(Font font, class_2561 text, int x, int y, int color) {
        // As in the game, a colour without alpha bits is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        String string = text.getString();
        texts.add(new DrawnText(string, argb));
        graphics.setFont(font);
        graphics.setColor(new Color(argb, true));
        graphics.drawString(string, x, y + graphics.getFontMetrics(font).getAscent() - 1);
    }

    public record DrawnText(String string, int color) {
    }
}
