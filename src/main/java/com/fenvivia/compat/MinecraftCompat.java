package com.fenvivia.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

/**
 * The one place that reaches the client's open screen, its screen switch and its toast manager.
 */
public final class MinecraftCompat {
	private MinecraftCompat() {
	}

	/**
	 * Null when no screen is open.
	 */
	public static Screen screen(Minecraft client) {
		// Read on every call, so the result follows any setScreen made earlier in the same tick.
		return client.screen;
	}

	public static void setScreen(Minecraft client, Screen screen) {
		client.setScreen(screen);
	}

	public static ToastManager toastManager(Minecraft client) {
		return client.getToastManager();
	}
}
