/*
 * Generates Mixin getters for the container screen's hovered slot and its left, top, width and
 * height fields, which callers reach by casting a screen to this interface.
 */
package com.fenvivia.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	@Accessor("hoveredSlot")
	Slot fenvivia$getHoveredSlot();

	@Accessor("leftPos")
	int fenvivia$getLeftPos();

	@Accessor("topPos")
	int fenvivia$getTopPos();

	@Accessor("imageWidth")
	int fenvivia$getImageWidth();

	@Accessor("imageHeight")
	int fenvivia$getImageHeight();
}
