/*
 * Holds the settings kept for one chest: its role, dimension id, a block position packed into a
 * long, whether actions run when it is opened, and per-slot rules keyed by slot index. Setters
 * store values as given, so a null role or blank dimension can sit here until ensureDefaults puts
 * back GENERAL and the overworld id. getSlotRules runs ensureDefaults first, so its callers never
 * see a null map, a null key or a null rule.
 */
package com.fenvivia.storage;

import com.fenvivia.inventory.SlotRule;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChestProfile {
    private ChestRole role = ChestRole.GENERAL;
    private String dimensionId = "minecraft:overworld";
    /**
     * Stays 0 until setBlockPos is called.
     */
    private long blockPos;
    private boolean autoActionsOnOpen;
    /**
     * LinkedHashMap keeps rules in the order they were put in, so iteration follows insertion
     * rather than hash order.
     */
    private Map<Integer, SlotRule> slotRules = new LinkedHashMap<>();

    public void ensureDefaults() {
        if (this.role == null) {
            this.role = ChestRole.GENERAL;
        }
        if (this.dimensionId == null || this.dimensionId.isBlank()) {
            this.dimensionId = "minecraft:overworld";
        }
        if (this.slotRules == null) {
            this.slotRules = new LinkedHashMap<>();
        }
        // Entries with a null key or rule are removed before the next line, because calling
        // ensureDefaults on a null rule would throw.
        this.slotRules.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        this.slotRules.values().forEach(SlotRule::ensureDefaults);
    }

    public ChestRole getRole() {
        return this.role;
    }

    public void setRole(ChestRole role) {
        this.role = role;
    }

    public String getDimensionId() {
        return this.dimensionId;
    }

    public void setDimensionId(String dimensionId) {
        this.dimensionId = dimensionId;
    }

    public long getBlockPos() {
        return this.blockPos;
    }

    public void setBlockPos(long blockPos) {
        this.blockPos = blockPos;
    }

    public boolean isAutoActionsOnOpen() {
        return this.autoActionsOnOpen;
    }

    public void setAutoActionsOnOpen(boolean autoActionsOnOpen) {
        this.autoActionsOnOpen = autoActionsOnOpen;
    }

    /**
     * Each read normalizes again, and the live map is returned, so edits made through it change
     * this profile directly.
     */
    public Map<Integer, SlotRule> getSlotRules() {
        ensureDefaults();
        return this.slotRules;
    }

    public void setSlotRules(Map<Integer, SlotRule> slotRules) {
        // The given map is kept itself rather than copied; later changes the caller makes to it
        // show up here.
        this.slotRules = slotRules == null ? new LinkedHashMap<>() : slotRules;
    }
}
