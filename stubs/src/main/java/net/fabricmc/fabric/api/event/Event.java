// Stand-in for Fabric API (FenviVia's stand-in game, not the real Fabric API): an event that keeps its handlers.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Fabric's Event fires through invoker(); here callers read handlers().
 */
public final class Event<T> {
    private static final List<Event<?>> GLOBAL = new ArrayList<>();

    private final List<T> handlers = new ArrayList<>();

    /** A global event, cleared when the stand-in game starts again in the same JVM. */
    public static <T> Event<T> global() {
        Event<T> event = new Event<>();
        GLOBAL.add(event);
        return event;
    }

    public static void clearGlobalHandlers() {
        GLOBAL.forEach(event -> event.handlers.clear());
    }

    public void register(T handler) {
        handlers.add(handler);
    }

    public List<T> handlers() {
        return List.copyOf(handlers);
    }
}
