// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): records what a frame draws, one
// line each, and the tooltip for the next frame, so the console can print them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private List<Component> tooltip = List.of();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + " " + color(color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        drawn.add("outline " + x + "," + y + " " + width + "x" + height + " " + color(color));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        drawn.add("line " + x1 + "-" + x2 + " at y " + y + " " + color(color));
    }

    /**
     * Font and shadow are ignored and only the string, position and colour are recorded, whereas
     * the game draws the glyphs, shadowed when asked.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"" + text + "\" at " + x + "," + y + " " + color(color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    /** Later drawing lies above earlier drawing. */
    public void nextStratum() {
        drawn.add("layer");
    }

    /**
     * Font and position are ignored and nothing is drawn; the lines are only kept for the caller
     * to print.
     */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    public void widget(AbstractWidget widget) {
        drawn.add("widget " + widget);
    }

    public List<String> drawn() {
        return drawn;
    }

    public List<Component> tooltip() {
        return tooltip;
    }

    private static String color(int color) {
        return String.format("#%08X", color);
    }
}
