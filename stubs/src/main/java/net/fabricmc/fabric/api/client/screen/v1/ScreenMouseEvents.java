// Stand-in for Fabric API (FenviVia's stand-in game, not the real Fabric API): per-screen mouse events
// that may cancel a click or a scroll before the screen sees it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Only allow events are here; Fabric's ScreenMouseEvents also has before, after and release
 * events.
 */
public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();
    private static final Map<Screen, Event<AllowMouseScroll>> ALLOW_SCROLL = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, ignored -> new Event<>());
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return ALLOW_SCROLL.computeIfAbsent(screen, ignored -> new Event<>());
    }

    static void clear(Screen screen) {
        ALLOW_CLICK.remove(screen);
        ALLOW_SCROLL.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
