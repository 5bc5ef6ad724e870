// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a fixed-width font, 6 pixels a
// character and 9 a line, that wraps text on spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHARACTER_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHARACTER_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Words that fit stay on a line; a word wider than the line is cut. Blank text gives no lines. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHARACTER_WIDTH);
        String line = "";
        // Only spaces split lines; Minecraft's Font also breaks at newlines.
        for (String word : text.getString().split(" ")) {
            while (word.length() > perLine) {
                if (!line.isEmpty()) {
                    addLine(lines, line);
                    line = "";
                }
                addLine(lines, word.substring(0, perLine));
                word = word.substring(perLine);
            }
            if (line.isEmpty()) {
                line = word;
            } else if (width(line + " " + word) <= maxWidth) {
                line = line + " " + word;
            } else {
                addLine(lines, line);
                line = word;
            }
        }
        if (!line.isBlank()) {
            addLine(lines, line);
        }
        return lines;
    }

    private static void addLine(List<FormattedCharSequence> lines, String line) {
        lines.add(() -> line);
    }
}
