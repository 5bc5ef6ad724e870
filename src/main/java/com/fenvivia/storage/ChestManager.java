/*
 * Keeps per-container settings, a chest role plus rules for single slots, in a map of profiles
 * keyed by ChestLocator keys, and writes the config back through the config manager after changes.
 * Most operations come in two forms. One is addressed by dimension and encoded position and looks
 * up that exact key. The other is addressed by a ChestTarget and goes through resolveProfile,
 * which first moves profiles stored under either half of a double chest, or under an ender chest's
 * position, to the canonical key. The constructor converts old REFILLABLE slot rules once at
 * startup.
 */
package com.fenvivia.storage;

import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class ChestManager {
    private final ConfigManager configManager;
    private final FenviViaConfig config;
    /**
     * Keyed by ChestLocator.key or enderKey, and read and changed in place by the lookups and
     * setters here.
     */
    private final Map<String, ChestProfile> profiles;

    public ChestManager(ConfigManager configManager, FenviViaConfig config) {
        this.configManager = configManager;
        this.config = config;
        this.profiles = config.getChestProfiles();
        // Runs after profiles is set because the migration walks its values.
        migrateLegacyRules();
    }

    public void assignRole(String dimensionId, long encodedBlockPos, ChestRole role) {
        ChestProfile profile = getOrCreateProfile(dimensionId, encodedBlockPos);
        profile.setDimensionId(dimensionId);
        profile.setBlockPos(encodedBlockPos);
        profile.setRole(role);
        save();
    }

    public void assignRole(ChestLocator.ChestTarget target, ChestRole role) {
        ChestProfile profile = getOrCreateProfile(target);
        profile.setRole(role);
        save();
    }

    public ChestProfile getProfile(String dimensionId, long encodedBlockPos) {
        // Looks up only the exact key, with no double-chest alias merging, and never creates a
        // profile.
        ChestProfile profile = profiles.get(ChestLocator.key(dimensionId, encodedBlockPos));
        if (profile != null) {
            profile.ensureDefaults();
        }
        return profile;
    }

    public ChestProfile getProfile(ChestLocator.ChestTarget target) {
        // Even without creating, this can move alias profiles to the canonical key and save.
        return resolveProfile(target, false);
    }

    public ChestProfile getOrCreateProfile(String dimensionId, long encodedBlockPos) {
        String key = ChestLocator.key(dimensionId, encodedBlockPos);
        // A new profile is not saved here; it is written by the next call that saves.
        ChestProfile profile = profiles.computeIfAbsent(key, ignored -> new ChestProfile());
        profile.setDimensionId(dimensionId);
        profile.setBlockPos(encodedBlockPos);
        profile.ensureDefaults();
        return profile;
    }

    public ChestProfile getOrCreateProfile(ChestLocator.ChestTarget target) {
        return resolveProfile(target, true);
    }

    public SlotRule getSlotRule(String dimensionId, long encodedBlockPos, int chestSlotIndex) {
        ChestProfile profile = getProfile(dimensionId, encodedBlockPos);
        // Null when the chest or the slot has no rule.
        return profile == null ? null : profile.getSlotRules().get(chestSlotIndex);
    }

    public SlotRule getSlotRule(ChestLocator.ChestTarget target, int chestSlotIndex) {
        ChestProfile profile = getProfile(target);
        return profile == null ? null : profile.getSlotRules().get(chestSlotIndex);
    }

    public Map<Integer, SlotRule> getSlotRules(String dimensionId, long encodedBlockPos) {
        ChestProfile profile = getProfile(dimensionId, encodedBlockPos);
        // A read-only view of the stored rule map, so later rule changes show through it; a
        // missing profile gives an empty map.
        return profile == null ? Map.of() : Collections.unmodifiableMap(profile.getSlotRules());
    }

    public Map<Integer, SlotRule> getSlotRules(ChestLocator.ChestTarget target) {
        ChestProfile profile = getProfile(target);
        return profile == null ? Map.of() : Collections.unmodifiableMap(profile.getSlotRules());
    }

    public void assignRoleVariant(String dimensionId, long encodedBlockPos, int chestSlotIndex, SlotRole role, String roleVariantId) {
        SlotRule rule = getOrCreateSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
        SlotRole previousRole = rule.getRole();
        rule.setRole(role);
        // The variant id applies only to TOOL and WEAPON roles and is cleared for any other role.
        if (role == SlotRole.TOOL || role == SlotRole.WEAPON) {
            rule.setRoleVariantId(roleVariantId);
        } else {
            rule.setRoleVariantId(null);
        }
        // Only roles that bind to an item keep a preferred item id.
        if (role != SlotRole.SPECIFIC_ITEM && role != SlotRole.JUNK) {
            rule.setPreferredItemId(null);
        }
        // The lock flag follows the role into and out of LOCKED; for other role changes it is left
        // as it was, so a slot locked through toggleLocked stays locked.
        if (role == SlotRole.LOCKED) {
            rule.setLocked(true);
        } else if (previousRole == SlotRole.LOCKED) {
            rule.setLocked(false);
        }
        save();
    }

    public void assignRoleVariant(ChestLocator.ChestTarget target, int chestSlotIndex, SlotRole role, String roleVariantId) {
        SlotRule rule = getOrCreateSlotRule(target, chestSlotIndex);
        // Same rules as the position-based overload, applied to the resolved canonical profile.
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

    public void bindSpecificItem(String dimensionId, long encodedBlockPos, int chestSlotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
        // Binding an item replaces any role and unlocks the slot, but leaves the auto-refill
        // settings untouched.
        rule.setRole(SlotRole.SPECIFIC_ITEM);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    public void bindSpecificItem(ChestLocator.ChestTarget target, int chestSlotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateSlotRule(target, chestSlotIndex);
        rule.setRole(SlotRole.SPECIFIC_ITEM);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    public void bindJunkItem(String dimensionId, long encodedBlockPos, int chestSlotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
        // Same steps as bindSpecificItem, but with the JUNK role.
        rule.setRole(SlotRole.JUNK);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    public void bindJunkItem(ChestLocator.ChestTarget target, int chestSlotIndex, String preferredItemId) {
        SlotRule rule = getOrCreateSlotRule(target, chestSlotIndex);
        rule.setRole(SlotRole.JUNK);
        rule.setRoleVariantId(null);
        rule.setPreferredItemId(preferredItemId);
        rule.setLocked(false);
        rule.setLockedItemId(null);
        save();
    }

    public boolean toggleLocked(String dimensionId, long encodedBlockPos, int chestSlotIndex, ItemStack currentStack) {
        ChestProfile profile = getOrCreateProfile(dimensionId, encodedBlockPos);
        // The profile is fetched first so the unlocking path below can remove the rule from it.
        SlotRule existingRule = profile.getSlotRules().get(chestSlotIndex);
        // With no rule yet, locking creates a rule whose only job is the lock and records the item
        // now in the slot (null when empty) as its registry id, such as minecraft:stone.
        if (existingRule == null) {
            SlotRule rule = getOrCreateSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
            rule.setRole(SlotRole.LOCKED);
            rule.setRoleVariantId(null);
            rule.setPreferredItemId(null);
            rule.setLocked(true);
            rule.setLockedItemId(currentStack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        // An existing rule just flips its lock flag, and the new state is returned.
        boolean nextState = !existingRule.isLocked();
        existingRule.setLocked(nextState);
        if (nextState) {
            existingRule.setLockedItemId(currentStack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        existingRule.setLockedItemId(null);
        // A rule whose role is LOCKED exists only for the lock, so unlocking deletes it along with
        // any other settings it held.
        if (existingRule.getRole() == SlotRole.LOCKED) {
            profile.getSlotRules().remove(chestSlotIndex);
        }
        save();
        return false;
    }

    public boolean toggleLocked(ChestLocator.ChestTarget target, int chestSlotIndex, ItemStack currentStack) {
        ChestProfile profile = getOrCreateProfile(target);
        // Same branches as the position-based overload, but the profile comes from the canonical
        // target.
        SlotRule existingRule = profile.getSlotRules().get(chestSlotIndex);
        if (existingRule == null) {
            SlotRule rule = getOrCreateSlotRule(target, chestSlotIndex);
            rule.setRole(SlotRole.LOCKED);
            rule.setRoleVariantId(null);
            rule.setPreferredItemId(null);
            rule.setLocked(true);
            rule.setLockedItemId(currentStack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        boolean nextState = !existingRule.isLocked();
        existingRule.setLocked(nextState);
        if (nextState) {
            existingRule.setLockedItemId(currentStack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
            save();
            return true;
        }

        existingRule.setLockedItemId(null);
        if (existingRule.getRole() == SlotRole.LOCKED) {
            profile.getSlotRules().remove(chestSlotIndex);
        }
        save();
        return false;
    }

    public boolean toggleAutoRefill(String dimensionId, long encodedBlockPos, int chestSlotIndex, ItemStack currentStack) {
        SlotRule rule = getSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
        // With no rule and an empty slot there is nothing to refill, so nothing is created and
        // false is returned.
        if (rule == null) {
            if (currentStack.isEmpty()) {
                return false;
            }
            rule = getOrCreateSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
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
        // Enabling with an empty slot keeps any refill item stored earlier; disabling also leaves
        // it stored.
        if (nextState && !currentStack.isEmpty()) {
            rule.setRefillItemId(BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
        }
        save();
        // Returns the auto-refill state after the toggle.
        return nextState;
    }

    public boolean toggleAutoRefill(ChestLocator.ChestTarget target, int chestSlotIndex, ItemStack currentStack) {
        SlotRule rule = getSlotRule(target, chestSlotIndex);
        if (rule == null) {
            if (currentStack.isEmpty()) {
                return false;
            }
            rule = getOrCreateSlotRule(target, chestSlotIndex);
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
        if (nextState && !currentStack.isEmpty()) {
            rule.setRefillItemId(BuiltInRegistries.ITEM.getKey(currentStack.getItem()).toString());
        }
        save();
        return nextState;
    }

    public boolean isLocked(String dimensionId, long encodedBlockPos, int chestSlotIndex) {
        SlotRule rule = getSlotRule(dimensionId, encodedBlockPos, chestSlotIndex);
        return rule != null && rule.isLocked();
    }

    public boolean isLocked(ChestLocator.ChestTarget target, int chestSlotIndex) {
        SlotRule rule = getSlotRule(target, chestSlotIndex);
        return rule != null && rule.isLocked();
    }

    public void clearSlotRule(String dimensionId, long encodedBlockPos, int chestSlotIndex) {
        ChestProfile profile = getProfile(dimensionId, encodedBlockPos);
        // Clearing a slot on an unknown chest does nothing and does not save.
        if (profile == null) {
            return;
        }
        profile.getSlotRules().remove(chestSlotIndex);
        save();
    }

    public void clearSlotRule(ChestLocator.ChestTarget target, int chestSlotIndex) {
        ChestProfile profile = getProfile(target);
        if (profile == null) {
            return;
        }
        profile.getSlotRules().remove(chestSlotIndex);
        save();
    }

    public Collection<ChestProfile> getProfiles() {
        return Collections.unmodifiableCollection(profiles.values());
    }

    public Map<Integer, SlotRule> snapshotRules(String dimensionId, long encodedBlockPos) {
        // A shallow copy: the caller may change the map, but the SlotRule objects are still the
        // stored ones.
        return new LinkedHashMap<>(getSlotRules(dimensionId, encodedBlockPos));
    }

    public Map<Integer, SlotRule> snapshotRules(ChestLocator.ChestTarget target) {
        return new LinkedHashMap<>(getSlotRules(target));
    }

    private SlotRule getOrCreateSlotRule(String dimensionId, long encodedBlockPos, int chestSlotIndex) {
        ChestProfile profile = getOrCreateProfile(dimensionId, encodedBlockPos);
        // Creating the slot rule also creates the profile when it is missing.
        return profile.getSlotRules().computeIfAbsent(chestSlotIndex, ignored -> new SlotRule());
    }

    private SlotRule getOrCreateSlotRule(ChestLocator.ChestTarget target, int chestSlotIndex) {
        ChestProfile profile = getOrCreateProfile(target);
        return profile.getSlotRules().computeIfAbsent(chestSlotIndex, ignored -> new SlotRule());
    }

    private ChestProfile resolveProfile(ChestLocator.ChestTarget target, boolean createIfMissing) {
        if (target == null) {
            return null;
        }

        // The canonical key is used as it is when it already has a profile; alias keys are looked
        // at only when it does not.
        String canonicalKey = target.profileKey();
        ChestProfile canonicalProfile = profiles.get(canonicalKey);
        if (canonicalProfile != null) {
            canonicalProfile.ensureDefaults();
            return canonicalProfile;
        }

        if (target.isEnderChest()) {
            // An ender chest profile stored under the chest's dimension-and-position key is moved
            // to the per-player key, with blockPos set to the target's 0.
            ChestProfile legacyProfile = removeAliasProfile(target.dimensionId(), target.rawBlockPos());
            if (legacyProfile != null) {
                legacyProfile.setDimensionId(target.dimensionId());
                legacyProfile.setBlockPos(target.blockPos());
                legacyProfile.ensureDefaults();
                profiles.put(canonicalKey, legacyProfile);
                save();
                return legacyProfile;
            }

            if (!createIfMissing) {
                return null;
            }

            ChestProfile profile = profiles.computeIfAbsent(canonicalKey, ignored -> new ChestProfile());
            profile.setDimensionId(target.dimensionId());
            profile.setBlockPos(target.blockPos());
            profile.ensureDefaults();
            return profile;
        }

        ChestProfile mergedProfile = null;
        long rawBlockPos = target.rawBlockPos();
        // For a double chest, profiles under whichever half is not canonical are removed; with raw
        // 100, linked 99 and canonical 99, only dimension@100 is removed, since dimension@99 was
        // already found empty above.
        if (rawBlockPos != target.blockPos()) {
            mergedProfile = removeAliasProfile(target.dimensionId(), rawBlockPos);
        }

        Long linkedBlockPos = target.linkedBlockPos();
        // linkedBlockPos is unboxed for the comparison, so values, not references, are compared.
        if (linkedBlockPos != null && linkedBlockPos != target.blockPos()) {
            ChestProfile linkedProfile = removeAliasProfile(target.dimensionId(), linkedBlockPos);
            if (linkedProfile != null) {
                // When both halves had profiles, the one under the aimed-at half takes priority in
                // the merge.
                mergedProfile = mergedProfile == null ? linkedProfile : mergeProfiles(mergedProfile, linkedProfile);
            }
        }

        // A recovered or merged profile is stored under the canonical key and saved at once,
        // because the alias entries are already gone from the map.
        if (mergedProfile != null) {
            mergedProfile.setDimensionId(target.dimensionId());
            mergedProfile.setBlockPos(target.blockPos());
            mergedProfile.ensureDefaults();
            profiles.put(canonicalKey, mergedProfile);
            save();
            return mergedProfile;
        }

        // An empty profile created here is not saved until a later change.
        if (!createIfMissing) {
            return null;
        }

        ChestProfile profile = profiles.computeIfAbsent(canonicalKey, ignored -> new ChestProfile());
        profile.setDimensionId(target.dimensionId());
        profile.setBlockPos(target.blockPos());
        profile.ensureDefaults();
        return profile;
    }

    private ChestProfile removeAliasProfile(String dimensionId, long encodedBlockPos) {
        return profiles.remove(ChestLocator.key(dimensionId, encodedBlockPos));
    }

    private ChestProfile mergeProfiles(ChestProfile primary, ChestProfile alias) {
        primary.ensureDefaults();
        alias.ensureDefaults();
        // The alias only fills gaps. Its role is used only while the primary is still GENERAL, and
        // auto-actions end up on if either profile had them. On a slot index held by both, the
        // primary's rule wins, and the alias's rule objects are moved in as they are.
        if (primary.getRole() == ChestRole.GENERAL && alias.getRole() != ChestRole.GENERAL) {
            primary.setRole(alias.getRole());
        }
        if (!primary.isAutoActionsOnOpen() && alias.isAutoActionsOnOpen()) {
            primary.setAutoActionsOnOpen(true);
        }
        for (Map.Entry<Integer, SlotRule> entry : alias.getSlotRules().entrySet()) {
            primary.getSlotRules().putIfAbsent(entry.getKey(), entry.getValue());
        }
        return primary;
    }

    private void save() {
        configManager.save(config);
    }

    private void migrateLegacyRules() {
        boolean changed = false;
        // Every profile gets ensureDefaults, but only converted rules cause a save.
        for (ChestProfile profile : profiles.values()) {
            profile.ensureDefaults();
            for (SlotRule rule : profile.getSlotRules().values()) {
                // The |= operator is used rather than || so every rule is still visited after one
                // has changed.
                changed |= migrateLegacyRule(rule);
            }
        }

        if (changed) {
            save();
        }
    }

    private boolean migrateLegacyRule(SlotRule rule) {
        // Only REFILLABLE rules are converted; the return value tells the caller whether anything
        // changed.
        if (rule.getRole() != SlotRole.REFILLABLE) {
            return false;
        }
        // The REFILLABLE role turns into the auto-refill flag, and the preferred item becomes the
        // refill item when one is set.
        rule.setAutoRefill(true);
        if (rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank()) {
            rule.setRefillItemId(rule.getPreferredItemId());
        }

        // A rule with a non-blank preferred item becomes SPECIFIC_ITEM; one with a null or blank
        // id becomes UTILITY.
        if (rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank()) {
            rule.setRole(SlotRole.SPECIFIC_ITEM);
        } else {
            rule.setRole(SlotRole.UTILITY);
        }
        rule.setRoleVariantId(null);
        return true;
    }
}
