/*
 * Holds the mutable settings for one slot: a role, an optional variant id, item ids for preferred,
 * refill and locked items, a refill signature, a target count and the lock and auto-refill flags.
 * Role starts as UTILITY, and the setter keeps the target count at zero or above.
 */
package com.fenvivia.inventory;

public final class SlotRule {
	private SlotRole role = SlotRole.UTILITY;
	private String roleVariantId;
	private String preferredItemId;
	private String refillItemId;
	private String refillItemSignature;
	private String lockedItemId;
	private int targetCount;
	private boolean locked;
	private boolean autoRefill;

	/**
	 * setRole accepts null, so this restores UTILITY and clamps a negative count again; for
	 * example, -3 becomes 0.
	 */
	public void ensureDefaults() {
		if (this.role == null) {
			this.role = SlotRole.UTILITY;
		}

		this.targetCount = Math.max(this.targetCount, 0);
	}

	public SlotRole getRole() {
		return this.role;
	}

	/**
	 * Null is stored as given; only ensureDefaults replaces it.
	 */
	public void setRole(SlotRole role) {
		this.role = role;
	}

	public String getRoleVariantId() {
		return this.roleVariantId;
	}

	public void setRoleVariantId(String roleVariantId) {
		this.roleVariantId = roleVariantId;
	}

	public String getPreferredItemId() {
		return this.preferredItemId;
	}

	public void setPreferredItemId(String preferredItemId) {
		this.preferredItemId = preferredItemId;
	}

	public String getRefillItemId() {
		return this.refillItemId;
	}

	public void setRefillItemId(String refillItemId) {
		this.refillItemId = refillItemId;
	}

	public String getRefillItemSignature() {
		return this.refillItemSignature;
	}

	public void setRefillItemSignature(String refillItemSignature) {
		this.refillItemSignature = refillItemSignature;
	}

	public String getLockedItemId() {
		return this.lockedItemId;
	}

	public void setLockedItemId(String lockedItemId) {
		this.lockedItemId = lockedItemId;
	}

	public int getTargetCount() {
		return this.targetCount;
	}

	public void setTargetCount(int targetCount) {
		// Negative values clamp to 0, so setTargetCount(-5) stores 0.
		this.targetCount = Math.max(targetCount, 0);
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isAutoRefill() {
		return this.autoRefill;
	}

	public void setAutoRefill(boolean autoRefill) {
		this.autoRefill = autoRefill;
	}
}
