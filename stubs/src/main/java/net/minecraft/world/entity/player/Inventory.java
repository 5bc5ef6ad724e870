// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the player's inventory: hotbar 0-8,
// main 9-35, armour 36-39, offhand 40, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    private int selectedSlot;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    /** Merges into stacks of the same item, then takes the first empty slot; false when it does not fit. */
    public boolean add(ItemStack stack) {
        // Merges from slot 0 on; Minecraft first tries the selected and offhand stacks.
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            ItemStack present = getItem(slot);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.isStackable()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }
}
