// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a chest-style menu: the container's
// rows first, then main inventory 9-35, then hotbar 0-8.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(Inventory inventory, Container container) {
        super(nextContainerId());
        this.rows = container.getContainerSize() / 9;
        for (int index = 0; index < container.getContainerSize(); index++) {
            addSlot(new Slot(container, index, 8 + index % 9 * 18, 18 + index / 9 * 18));
        }
        addPlayerSlots(inventory, 8, 18 + rows * 18 + 13);
    }

    public int getRowCount() {
        return rows;
    }
}
