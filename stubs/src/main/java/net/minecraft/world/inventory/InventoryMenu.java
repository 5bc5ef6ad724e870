// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the player's own menu: crafting
// result 0, crafting grid 1-4, armour 5-8, main inventory 9-35, hotbar 36-44, offhand 45.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        SimpleContainer craftResult = new SimpleContainer(1);
        SimpleContainer craftGrid = new SimpleContainer(4);
        addSlot(new Slot(craftResult, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(craftGrid, index, 98 + index % 2 * 18, 18 + index / 2 * 18));
        }
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(inventory, 39 - index, 8, 8 + index * 18));
        }
        addPlayerSlots(inventory, 8, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
