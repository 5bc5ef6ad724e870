// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): one line of laid-out text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
