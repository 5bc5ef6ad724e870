// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a mouse click in GUI coordinates;
// the button uses the mod's numbers (left 1, middle 2, right 3).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
