/*
 * Enumerates the slot roles and steps through them in declaration order with wrap-around; the
 * cyclable steps skip LOCKED, JUNK and REFILLABLE.
 */
package com.fenvivia.inventory;

import java.util.Locale;

public enum SlotRole {
	TOOL,
	WEAPON,
	FOOD,
	BLOCK,
	JUNK,
	UTILITY,
	SPECIFIC_ITEM,
	LOCKED,
	REFILLABLE;

	public SlotRole next() {
		SlotRole[] values = values();
		return values[(ordinal() + 1) % values.length];
	}

	public SlotRole previous() {
		SlotRole[] values = values();
		// Adding values.length before the modulo keeps the index non-negative, so TOOL steps back
		// to REFILLABLE.
		return values[(ordinal() - 1 + values.length) % values.length];
	}

	public SlotRole nextCyclable() {
		SlotRole next = this.next();

		// From SPECIFIC_ITEM this passes LOCKED and REFILLABLE, then wraps to TOOL.
		while (!next.isCyclable()) {
			next = next.next();
		}

		return next;
	}

	public SlotRole previousCyclable() {
		SlotRole previous = this.previous();

		while (!previous.isCyclable()) {
			previous = previous.previous();
		}

		return previous;
	}

	public boolean isCyclable() {
		return this != LOCKED && this != JUNK && this != REFILLABLE;
	}

	public String translationKey() {
		return "fenvivia.role." + this.name().toLowerCase(Locale.ROOT);
	}
}
