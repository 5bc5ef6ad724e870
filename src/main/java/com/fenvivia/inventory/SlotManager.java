/*
 * Keeps the per-slot rule map taken from the loaded config and edits it in response to slot
 * actions, saving the config through ConfigManager after each change. Rules are keyed by player
 * inventory slot index and created lazily, and removing a rule returns the slot to untagged. On
 * construction, rules with the REFILLABLE role are rewritten into auto-refill UTILITY or
 * SPECIFIC_ITEM rules, with one save if any changed.
 */
package com.fenvivia.inventory;

import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class SlotManager {
    private final ConfigManager configManager;
    private final FenviViaConfig config;
    /**
     * Mutated in place by every editing method. getSlotRules hands out a read-only view, while
     * snapshot returns a copy.
     */
    private final Map<Integer, SlotRule> slotRules;

    public SlotManager(ConfigManager configManager, FenviViaConfig config) {
        this.configManager = configManager;
        this.config = config;
        this.slotRules = config.getSlotRules();
        // Runs before any caller can read rules, so rules loaded from config no longer carry
        // REFILLABLE once the manager is built.
        migrateLegacyRules();
    }

    public Map<Integer, SlotRule> getSlotRules() {
        return Collections.unmodifiableMap(slotRules);
    }

    public SlotRule getOrCreateRule(int slotIndex) {
        return slotRules.computeIfAbsent(slotIndex, ignored -> new SlotRule());
    }

    public void assignRole(int slotIndex, SlotRole role) {
        assignRoleVariant(slotIndex, role, null);
    }

    /**
     * Variant ids survive only for TOOL and WEAPON, and preferred ids only for SPECIFIC_ITEM and
     * JUNK. The locked flag follows the role only when entering or leaving LOCKED, so a flag set
     * by toggleLocked on a TOOL slot stays. Auto-refill and the remembered identity are untouched.
     */
    public void assignRoleVariant(int slotIndex, SlotRole role, String roleVariantId) {
        SlotRule rule = getOrCreateRule(slotIndex);
        SlotRole previousRole = rule.getRole();
        rule.setRole(role);
        if (role == SlotRole.TOOL || role == SlotRole.WEAPON) {
            rule.setRoleVariantId(roleVariantId);
        } else {
            rule.setRoleVariantId(null);
        }
        if (role != SlotRole.SPECIFIC_ITEM && role != SlotRole.JUNK) {
            rule.setPreferredItemId(null);
        }
        if (role == SlotRole.LOCKED) {
            rule.setLocked(true);
        } else if (previousRole == SlotRole.LOCKED) {
            rule.setLocked(false);
        }
        save();
    }

    /**
     * Creates an empty rule first, so cycling an untagged slot starts from SlotRule's default
     * role.
     */
    public SlotRole cycleRole(int slotIndex) {
        SlotRule rule = getOrCreateRule(slotIndex);
        SlotRole nextRole = rule.getRole().nextCyclable();
        assignRole(slotIndex, nextRole);
        return nextRole;
    }

    public SlotRole cycleRoleBackward(int slotIndex) {
        SlotRule rule = getOrCreateRule(slotIndex);
        SlotRole previousRole = rule.getRole().previousCyclable();
        assignRole(slotIndex, previousRole);
        return previousRole;
    }

    /**
     * Replaces the role outright and clears any lock and pinned item, but keeps auto-refill and
     * its remembered identity.
     */
    public void bindSpecificItem(int slotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateRule(slotIndex);
        rule.setRole(SlotRole.SPECIFIC_ITEM);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    /**
     * Same as bindSpecificItem, but with JUNK, which matchesTaggedRule treats like SPECIFIC_ITEM
     * while shouldEnforceMatch never enforces it.
     */
    public void bindJunkItem(int slotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateRule(slotIndex);
        rule.setRole(SlotRole.JUNK);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    /**
     * Returns the new locked state. An untagged slot becomes a LOCKED rule pinned to the current
     * item, or to no item if the slot is empty. Unlocking clears the pinned id and deletes the
     * rule only when its role is LOCKED, so a locked TOOL slot keeps its role.
     */
    public boolean toggleLocked(int slotIndex, ItemStack currentStack) {
        SlotRule existingRule = slotRules.get(slotIndex);
        if (existingRule == null) {
            SlotRule rule = getOrCreateRule(slotIndex);
            rule.setRole(SlotRole.LOCKED);
            rule.setRoleVariantId(null);
            rule.setPreferredItemId(null);
            rule.setLocked(true);
            rule.setLockedItemId(currentStack.isEmpty()
                    ? null
                    : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        boolean nextState = !existingRule.isLocked();
        existingRule.setLocked(nextState);
        if (nextState) {
            existingRule.setLockedItemId(currentStack.isEmpty()
                    ? null
                    : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        existingRule.setLockedItemId(null);
        if (existingRule.getRole() == SlotRole.LOCKED) {
            slotRules.remove(slotIndex);
        }
        save();
        return false;
    }

    /**
     * Returns the new auto-refill state, or false with no change when an untagged or LOCKED slot
     * is empty. Untagged or LOCKED slots holding an item first become unlocked SPECIFIC_ITEM rules
     * for that item.
     */
    public boolean toggleAutoRefill(int slotIndex, ItemStack currentStack) {
        SlotRule rule = slotRules.get(slotIndex);
        if (rule == null) {
            if (currentStack.isEmpty()) {
                return false;
            }

            rule = getOrCreateRule(slotIndex);
            rule.setRole(SlotRole.SPECIFIC_ITEM);
            rule.setPreferredItemId(BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            rule.setRoleVariantId(null);
        } else if (rule.getRole() == SlotRole.LOCKED && !currentStack.isEmpty()) {
            rule.setRole(SlotRole.SPECIFIC_ITEM);
            rule.setPreferredItemId(BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            rule.setRoleVariantId(null);
            rule.setLocked(false);
            rule.setLockedItemId(null);
        } else if (rule.getRole() == SlotRole.LOCKED) {
            return false;
        }

        boolean nextState = !rule.isAutoRefill();
        rule.setAutoRefill(nextState);
        // Turning on while holding an item records its id and signature. Turning on with an empty
        // slot keeps any earlier identity, and turning off clears only the signature.
        if (nextState && !currentStack.isEmpty()) {
            String itemId = BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString();
            rule.setRefillItemId(itemId);
            rule.setRefillItemSignature(itemId + "|" + currentStack.getComponents());
        } else if (!nextState) {
            rule.setRefillItemSignature(null);
        }
        save();
        return nextState;
    }

    public SlotRule getRule(int slotIndex) {
        return slotRules.get(slotIndex);
    }

    public boolean isLocked(int slotIndex) {
        SlotRule rule = slotRules.get(slotIndex);
        return rule != null && rule.isLocked();
    }

    /**
     * Does nothing unless auto-refill is on. The whole rule is removed only for unlocked UTILITY
     * or SPECIFIC_ITEM slots, the roles that toggleAutoRefill and migrateLegacyRule assign.
     */
    public void clearEmptyRefillSlot(int slotIndex) {
        SlotRule rule = slotRules.get(slotIndex);
        if (rule == null || !rule.isAutoRefill()) {
            return;
        }

        rule.setAutoRefill(false);
        rule.setRefillItemId(null);
        rule.setRefillItemSignature(null);
        if (!rule.isLocked() && (rule.getRole() == SlotRole.UTILITY || rule.getRole() == SlotRole.SPECIFIC_ITEM)) {
            slotRules.remove(slotIndex);
        }
        save();
    }

    public void clearRule(int slotIndex) {
        slotRules.remove(slotIndex);
        save();
    }

    /**
     * Shallow copy in insertion order: the SlotRule objects are shared, so editing one changes the
     * live rules.
     */
    public Map<Integer, SlotRule> snapshot() {
        return new LinkedHashMap<>(slotRules);
    }

    private void save() {
        configManager.save(config);
    }

    /**
     * Saves at most once, and only if some rule was rewritten.
     */
    private void migrateLegacyRules() {
        boolean changed = false;
        for (SlotRule rule : slotRules.values()) {
            changed |= migrateLegacyRule(rule);
        }

        if (changed) {
            save();
        }
    }

    /**
     * Example: REFILLABLE with preferred minecraft:torch becomes SPECIFIC_ITEM with auto-refill on
     * and refill id minecraft:torch, but no signature. Without a preferred id it becomes UTILITY.
     * Returns whether the rule changed.
     */
    @SuppressWarnings("deprecation")
    private boolean migrateLegacyRule(SlotRule rule) {
        if (rule.getRole() != SlotRole.REFILLABLE) {
            return false;
        }

        rule.setAutoRefill(true);
        if (rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank()) {
            rule.setRefillItemId(rule.getPreferredItemId());
        }
        if (rule.getPreferredItemId() == null || rule.getPreferredItemId().isBlank()) {
            rule.setRole(SlotRole.UTILITY);
        } else {
            rule.setRole(SlotRole.SPECIFIC_ITEM);
        }
        rule.setRoleVariantId(null);
        return true;
    }
}
