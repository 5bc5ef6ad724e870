/*
 * Generates a getter for a Slot's slot field, its index in its backing container.
 */
package com.fenvivia.mixin.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Slot.class)
public interface SlotAccessor {
	@Accessor("slot")
	int fenvivia$getInventorySlot();
}
