// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a menu's slots, the carried stack
// and what a pickup click does to them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private static int nextContainerId = 1;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** Container ids run 1 to 100 and around again; 0 is the player's own inventory menu. */
    protected static int nextContainerId() {
        int id = nextContainerId;
        nextContainerId = nextContainerId % 100 + 1;
        return id;
    }

    protected void addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
    }

    /** Main inventory rows at the given top, then the hotbar 58 pixels lower. */
    protected void addPlayerSlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried.isEmpty() ? ItemStack.EMPTY : carried;
    }

    /**
     * A pickup: button 0 takes the whole stack, puts the carried one down, tops up the same item or
     * swaps; button 1 takes half or puts one down.
     */
    public void clicked(int slotId, int button, ContainerInput input) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            int taken = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            setCarried(inSlot.copyWithCount(taken));
            slot.set(inSlot.copyWithCount(inSlot.getCount() - taken));
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int wanted = button == 0 ? carried.getCount() : 1;
            int moved = Math.min(wanted, carried.getMaxStackSize() - inSlot.getCount());
            if (moved > 0) {
                slot.set(carried.copyWithCount(inSlot.getCount() + moved));
                setCarried(carried.copyWithCount(carried.getCount() - moved));
            }
        } else {
            slot.set(carried);
            setCarried(inSlot);
        }
    }
}
