/*
 * Tracks at most one pending chest action (restock, dump or junk) bound to the exact open screen
 * object, the chest's profile key and the role, plus a record of which screen already got its
 * automatic request. Every public call first runs sync, which drops either record once the screen
 * or chest target no longer matches it. isRequested tells a handler whether to act, and finishPass
 * clears the request after a pass that queued no work.
 */
package com.fenvivia.features;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestRole;

import net.minecraft.client.Minecraft;

public final class ChestActionController {
	private final ChestLocator chestLocator;
	/**
	 * Dropped by sync when the screen or chest differs, so a request never outlives the screen it
	 * was made on.
	 */
	private RequestedAction requestedAction;
	/**
	 * Remembers which screen already got its automatic request, so ensureAutoRequest adds one only
	 * once per opening, even after that request is finished.
	 */
	private AutoOpenSession autoOpenSession;

	public ChestActionController(ChestLocator chestLocator) {
		this.chestLocator = chestLocator;
	}

	/**
	 * Replaces any earlier request; clears it and returns false for an unsupported role or when no
	 * chest target or screen is found.
	 */
	public boolean request(Minecraft client, ChestRole role) {
		sync(client);
		if (!supportsManualAction(role)) {
			requestedAction = null;
			return false;
		}

		ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
		if (target == null || MinecraftCompat.screen(client) == null) {
			requestedAction = null;
			return false;
		}

		requestedAction = RequestedAction.manual(MinecraftCompat.screen(client), target.profileKey(), role);
		return true;
	}

	/**
	 * Example: opening a dump chest with auto enabled creates the session and the request; after a
	 * pass with no queued work clears the request, later calls on that screen stop at the session
	 * check, so the action runs once per opening.
	 */
	public void ensureAutoRequest(Minecraft client, ChestRole role, boolean enabled) {
		sync(client);
		if (!enabled || !supportsManualAction(role) || MinecraftCompat.screen(client) == null) {
			return;
		}

		ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
		if (target == null) {
			return;
		}
		if (autoOpenSession != null && autoOpenSession.matches(MinecraftCompat.screen(client), target, role)) {
			return;
		}

		autoOpenSession = new AutoOpenSession(MinecraftCompat.screen(client), target.profileKey(), role);
		// A matching request that already exists, such as a manual one, is kept rather than
		// replaced.
		if (requestedAction == null || !requestedAction.matches(MinecraftCompat.screen(client), target, role)) {
			requestedAction = RequestedAction.auto(MinecraftCompat.screen(client), target.profileKey(), role);
		}
	}

	public boolean isRequested(Minecraft client, ChestRole role) {
		sync(client);
		ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
		return requestedAction != null && requestedAction.matches(MinecraftCompat.screen(client), target, role);
	}

	public void finishPass(Minecraft client, ChestRole role, boolean queuedWork) {
		sync(client);
		// While work was queued the request stays, so the next pass acts on the same chest again.
		if (queuedWork || requestedAction == null) {
			return;
		}

		ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
		if (requestedAction.matches(MinecraftCompat.screen(client), target, role)) {
			requestedAction = null;
		}
	}

	public boolean supportsManualAction(ChestRole role) {
		return role == ChestRole.RESTOCK || role == ChestRole.DUMP || role == ChestRole.JUNK;
	}

	private void sync(Minecraft client) {
		ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
		Object screen = MinecraftCompat.screen(client);
		// Each record is checked against its own role, so only a screen or chest change drops it.
		if (requestedAction != null && !requestedAction.matches(screen, target, requestedAction.role())) {
			requestedAction = null;
		}
		if (autoOpenSession != null && !autoOpenSession.matches(screen, target, autoOpenSession.role())) {
			autoOpenSession = null;
		}
	}

	private record RequestedAction(Object screen, String profileKey, ChestRole role) {
		private static RequestedAction manual(Object screen, String profileKey, ChestRole role) {
			return new RequestedAction(screen, profileKey, role);
		}

		private static RequestedAction auto(Object screen, String profileKey, ChestRole role) {
			return new RequestedAction(screen, profileKey, role);
		}

		/**
		 * Screens are compared by identity, so a newly built screen, even for the same chest,
		 * never matches an old record.
		 */
		private boolean matches(Object currentScreen, ChestLocator.ChestTarget target, ChestRole role) {
			return currentScreen == this.screen
					&& target != null
					&& this.role == role
					&& profileKey.equals(target.profileKey());
		}
	}

	private record AutoOpenSession(Object screen, String profileKey, ChestRole role) {
		private boolean matches(Object currentScreen, ChestLocator.ChestTarget target, ChestRole role) {
			return currentScreen == this.screen
					&& target != null
					&& this.role == role
					&& profileKey.equals(target.profileKey());
		}
	}
}
