// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a shulker box's screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

public class ShulkerBoxScreen extends AbstractContainerScreen<ChestMenu> {
    public ShulkerBoxScreen(ChestMenu menu, Component title) {
        // The height stays 166 here; the game's shulker box screen is one pixel taller.
        super(menu, title);
    }
}
