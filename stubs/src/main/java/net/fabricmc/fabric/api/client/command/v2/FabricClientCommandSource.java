// Stand-in for Fabric API (FenviVia's stand-in game, not the real Fabric API): who runs a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public void sendFeedback(Component message) {
        client.chat(message);
    }

    /**
     * Unlike Fabric API, which colours errors red, this sends them as plain chat.
     */
    public void sendError(Component message) {
        client.chat(message);
    }

    public Minecraft getClient() {
        return client;
    }
}
