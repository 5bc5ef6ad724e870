// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the connection; a packet sent is
// printed as the server would receive it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet packet) {
        Minecraft.getInstance().show("[packet] " + packet);
    }
}
