/*
 * Builds key mappings from a small fixed set of key names and reports whether a bound key or mouse
 * button is currently pressed. keyValue turns a name into a numeric key value and hands the three
 * mouse names to mouseButtonValue. Any other name throws IllegalArgumentException, so mappings can
 * only be built for these five names. The query helpers return false on a null key, client or
 * window instead of failing.
 */
package com.fenvivia.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class FenviViaInputAdapter {
	static final String LEFT_CONTROL_KEY = "key.keyboard.left.control";
	static final String H_KEY = "key.keyboard.h";
	static final String LEFT_MOUSE = "key.mouse.left";
	static final String RIGHT_MOUSE = "key.mouse.right";
	static final String MIDDLE_MOUSE = "key.mouse.middle";

	private FenviViaInputAdapter() {
	}

	/**
	 * Same as mouseMapping but with the keyboard input type; an unsupported name throws before any
	 * mapping is created.
	 */
	static KeyMapping keyboardMapping(String translationKey, String keyName, KeyMapping.Category category) {
		return new KeyMapping(
			translationKey,
			InputConstants.Type.KEYBOARD,
			keyValue(keyName),
			category
		);
	}

	static KeyMapping mouseMapping(String translationKey, String keyName, KeyMapping.Category category) {
		return new KeyMapping(
			translationKey,
			InputConstants.Type.MOUSE,
			keyValue(keyName),
			category
		);
	}

	static boolean isKeyboardKey(InputConstants.Key key) {
		return key != null && key.getType() == InputConstants.Type.KEYBOARD;
	}

	static boolean isKeyDown(Minecraft client, int keyValue) {
		return client != null
			&& client.getWindow() != null
			&& InputConstants.isKeyDown(client.getWindow(), keyValue);
	}

	static boolean isMouseKey(InputConstants.Key key) {
		return key != null && key.getType() == InputConstants.Type.MOUSE;
	}

	/**
	 * Compares a raw button value with the value for a named button, so isMouseButton(2,
	 * MIDDLE_MOUSE) is true. A name outside the three mouse names throws rather than returning
	 * false.
	 */
	static boolean isMouseButton(int button, String name) {
		return mouseButtonValue(name) == button;
	}

	/**
	 * Reads live button state from the client's mouse handler rather than from a mapping. Returns
	 * false for a null client, a null key or a keyboard key.
	 */
	static boolean isMouseButtonHeld(Minecraft client, InputConstants.Key boundKey) {
		if (client == null || !isMouseKey(boundKey)) {
			return false;
		}

		int button = boundKey.getValue();
		// Any button other than the three named ones reports not held.
		if (isMouseButton(button, LEFT_MOUSE)) {
			return client.mouseHandler.isLeftPressed();
		}

		if (isMouseButton(button, RIGHT_MOUSE)) {
			return client.mouseHandler.isRightPressed();
		}

		return isMouseButton(button, MIDDLE_MOUSE) && client.mouseHandler.isMiddlePressed();
	}

	private static int keyValue(String name) {
		return switch (name) {
			case LEFT_CONTROL_KEY -> 341;
			case H_KEY -> 72;
			// Mouse names reuse the button index, so a mouse mapping stores 0, 1 or 2.
			case LEFT_MOUSE, RIGHT_MOUSE, MIDDLE_MOUSE -> mouseButtonValue(name);
			default -> throw new IllegalArgumentException("Unsupported FenviVia key: " + name);
		};
	}

	private static int mouseButtonValue(String name) {
		return switch (name) {
			case LEFT_MOUSE -> 0;
			case RIGHT_MOUSE -> 1;
			case MIDDLE_MOUSE -> 2;
			default -> throw new IllegalArgumentException("Unsupported FenviVia mouse button: " + name);
		};
	}
}
