/*
 * Hooks the start of container-screen mouse clicks and scrolls so that the slot role controller
 * can consume the event first. For clicks, the role selector UI gets the next chance. When a
 * handler returns true, the original method is cancelled with the result true, so the normal click
 * or scroll handling is skipped.
 */
package com.fenvivia.mixin.client;

import com.fenvivia.input.SlotRoleController;
import com.fenvivia.ui.RoleSelectorUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenInteractionMixin {
	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void fenvivia$handleModifiedClick(
		MouseButtonEvent mouseButtonEvent,
		boolean doubleClick,
		CallbackInfoReturnable<Boolean> cir
	) {
		SlotRoleController controller = SlotRoleController.getInstance();

		// The controller gets the first claim; if it handles the click, the middle-click selector
		// is never asked.
		if (controller != null && controller.handleModifiedClick(Minecraft.getInstance(), this.cast(), mouseButtonEvent)) {
			cir.setReturnValue(true);
			return;
		}

		RoleSelectorUI roleSelectorUI = RoleSelectorUI.getInstance();

		if (roleSelectorUI != null && roleSelectorUI.handleMiddleClick(Minecraft.getInstance(), this.cast(), mouseButtonEvent)) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
	private void fenvivia$handleModifiedScroll(
		double mouseX,
		double mouseY,
		double horizontalAmount,
		double verticalAmount,
		CallbackInfoReturnable<Boolean> cir
	) {
		SlotRoleController controller = SlotRoleController.getInstance();

		if (controller == null) {
			return;
		}

		if (controller.handleModifiedScroll(Minecraft.getInstance(), this.cast(), horizontalAmount, verticalAmount)) {
			cir.setReturnValue(true);
		}
	}

	/**
	 * The cast goes through Object because in source this mixin class does not extend the screen
	 * type. At runtime, this instance is the screen.
	 */
	private AbstractContainerScreen<?> cast() {
		return (AbstractContainerScreen<?>) (Object) this;
	}
}
