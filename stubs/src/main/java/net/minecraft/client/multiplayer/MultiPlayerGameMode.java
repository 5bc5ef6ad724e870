// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): container clicks and block breaking.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private boolean destroying;

    /** A click on the menu the player has open; a click for another menu is ignored, as the server would. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, LocalPlayer player) {
        // Only the local menu changes; the game's version also sends the click to the server.
        if (player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, input);
        }
    }

    public boolean isDestroying() {
        return destroying;
    }

    public void setDestroying(boolean destroying) {
        this.destroying = destroying;
    }
}
