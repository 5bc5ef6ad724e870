// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a menu slot showing one index of a
// container at a position in the screen's image. Implements the mod's accessor as Mixin would.
package net.minecraft.world.inventory;

import com.fenvivia.mixin.client.SlotAccessor;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot implements SlotAccessor {
    public final Container container;
    public final int x;
    public final int y;
    public int index;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    /** Whether the slot takes this stack; a crafting result slot takes none. */
    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public int getContainerSlot() {
        return slot;
    }

    @Override
    public int fenvivia$getInventorySlot() {
        return slot;
    }
}
