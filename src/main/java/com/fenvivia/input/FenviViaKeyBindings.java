/*
 * Registers the mod's three key mappings under one category and lets the rest of the client query
 * them. Callers can ask whether the modifier is held, whether the sort button matched an event or
 * was clicked, whether the tool-switch toggle was pressed, and what label each binding shows. The
 * mappings live in static fields that register fills once. Every query checks its field for null
 * first, so calls made before register return false or a fixed label instead of throwing.
 */
package com.fenvivia.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class FenviViaKeyBindings {
	private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
		Identifier.parse("fenvivia:fenvivia")
	);

	private static KeyMapping modifierKey;
	private static KeyMapping sortKey;
	private static KeyMapping toggleToolSwitchKey;

	private FenviViaKeyBindings() {
	}

	/**
	 * Only modifierKey is checked, which holds because all three fields are assigned together in
	 * one call; a second call does nothing.
	 */
	public static void register() {
		if (modifierKey != null) {
			return;
		}

		modifierKey = KeyMappingHelper.registerKeyMapping(FenviViaInputAdapter.keyboardMapping(
			"key.fenvivia.modifier",
			FenviViaInputAdapter.LEFT_CONTROL_KEY,
			CATEGORY
		));
		sortKey = KeyMappingHelper.registerKeyMapping(FenviViaInputAdapter.mouseMapping(
			"key.fenvivia.sort",
			FenviViaInputAdapter.MIDDLE_MOUSE,
			CATEGORY
		));
		toggleToolSwitchKey = KeyMappingHelper.registerKeyMapping(FenviViaInputAdapter.keyboardMapping(
			"key.fenvivia.toggle_tool_switch",
			FenviViaInputAdapter.H_KEY,
			CATEGORY
		));
	}

	public static boolean isModifierHeld() {
		return isModifierHeld(Minecraft.getInstance());
	}

	/**
	 * Checks the physical state of whatever key the player has bound, then falls back to the
	 * mapping's own pressed flag. A keyboard binding that is up falls through to isDown. A mouse
	 * binding returns the mouse handler's answer directly and never reaches isDown.
	 */
	public static boolean isModifierHeld(Minecraft client) {
		if (modifierKey == null || client == null) {
			return false;
		}

		InputConstants.Key boundKey = KeyMappingHelper.getBoundKeyOf(modifierKey);
		if (boundKey != null) {
			int value = boundKey.getValue();
			if (FenviViaInputAdapter.isKeyboardKey(boundKey) && FenviViaInputAdapter.isKeyDown(client, value)) {
				return true;
			}

			if (FenviViaInputAdapter.isMouseKey(boundKey)) {
				return FenviViaInputAdapter.isMouseButtonHeld(client, boundKey);
			}
		}

		return modifierKey.isDown();
	}

	public static boolean matchesSortMouse(MouseButtonEvent event) {
		return sortKey != null && sortKey.matchesMouse(event);
	}

	/**
	 * consumeClick takes one pending press, so each press is reported to only one caller.
	 */
	public static boolean consumeSortPress() {
		return sortKey != null && sortKey.consumeClick();
	}

	/**
	 * False when sort has been rebound to a keyboard key or register has not run yet.
	 */
	public static boolean isSortMouseBound() {
		if (sortKey == null) {
			return false;
		}

		InputConstants.Key boundKey = KeyMappingHelper.getBoundKeyOf(sortKey);
		return FenviViaInputAdapter.isMouseKey(boundKey);
	}

	public static boolean consumeToggleToolSwitchPress() {
		return toggleToolSwitchKey != null && toggleToolSwitchKey.consumeClick();
	}

	/**
	 * The literal fallbacks appear only before register runs; after that, the label follows the
	 * player's current binding.
	 */
	public static Component modifierLabel() {
		return modifierKey == null ? Component.literal("Ctrl") : modifierKey.getTranslatedKeyMessage();
	}

	public static Component sortLabel() {
		return sortKey == null ? Component.literal("Middle Click") : sortKey.getTranslatedKeyMessage();
	}

	public static Component toggleToolSwitchLabel() {
		return toggleToolSwitchKey == null ? Component.literal("H") : toggleToolSwitchKey.getTranslatedKeyMessage();
	}
}
