// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): tells the server the held hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSetCarriedItemPacket(int slot) implements Packet {
    @Override
    public String toString() {
        return "set carried item " + slot;
    }
}
