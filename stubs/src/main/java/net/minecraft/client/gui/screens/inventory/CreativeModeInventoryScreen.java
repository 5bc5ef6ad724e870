// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the creative inventory, shown over
// the player's own menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(InventoryMenu menu) {
        super(menu, Component.translatable("itemGroup.inventory"));
        imageWidth = 195;
        imageHeight = 136;
    }
}
