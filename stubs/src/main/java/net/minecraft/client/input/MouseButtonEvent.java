// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a mouse click in GUI coordinates;
// the button uses the platform's numbers (left 0, right 1, middle 2).
package net.minecraft.client.input;

/**
 * No modifier keys are carried, unlike the game's event, so a shift-click cannot be expressed.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
