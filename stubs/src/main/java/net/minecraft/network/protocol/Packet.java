// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): something the client sends.
package net.minecraft.network.protocol;

public interface Packet {
}
