/*
 * Holds the user settings as a plain mutable bean that Gson reads from and writes to JSON. The
 * field initializers are the defaults: Gson builds the object through the default constructor, so
 * keys absent from the file keep these values. Explicit nulls or out-of-range numbers in the file
 * bypass the setters, so ensureDefaults must run after deserialization; ConfigManager calls it on
 * both load and save.
 */
package com.fenvivia.config;

import com.fenvivia.inventory.SlotRule;
import com.fenvivia.storage.ChestProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FenviViaConfig {
    /**
     * Keyed by integer. The initializer's LinkedHashMap keeps insertion order for rules added in
     * code.
     */
    private Map<Integer, SlotRule> slotRules = new LinkedHashMap<>();
    private Map<String, ChestProfile> chestProfiles = new LinkedHashMap<>();
    private boolean autoDepositJunk = false;
    private boolean autoDump = true;
    private boolean autoRestock = true;
    private boolean autoRefill = true;
    private boolean autoToolSwitch = true;
    private boolean autoCombatWeaponSwitch = false;
    private boolean autoSwitchBackAfterMining = true;
    private boolean swapInventoryToolsIntoHotbar = false;
    private boolean preferSilkTouchPickaxeForEnderChest = true;
    private boolean autoToolReplacement = true;
    private boolean clearEmptyRefillSlots = false;
    private boolean swapBeforeToolBreak = true;
    /**
     * Kept within 0..100 by both the setter and ensureDefaults.
     */
    private int toolBreakWarningThresholdPercent = 10;
    private boolean quickSort = false;
    private boolean showSlotOverlay = true;
    private boolean showAutomationFeedback = true;
    private boolean showWelcomeMessage = true;
    /**
     * Negative values are raised to 0 by ensureDefaults, but the setter stores any value until
     * then.
     */
    private int defaultRefillThreshold = 0;
    /**
     * Has no initializer, so it stays null until it is set or read from the file.
     */
    private String lastSeenWelcomeVersion;

    /**
     * Null maps become empty maps. Entries with a null key or value are removed before the nested
     * ensureDefaults calls, so those calls never see null. Numbers are then forced into range: a
     * warning threshold of 150 becomes 100, -5 becomes 0, and a refill threshold of -3 becomes 0.
     */
    public void ensureDefaults() {
        if (slotRules == null) {
            slotRules = new LinkedHashMap<>();
        }
        if (chestProfiles == null) {
            chestProfiles = new LinkedHashMap<>();
        }

        slotRules.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        slotRules.values().forEach(SlotRule::ensureDefaults);
        chestProfiles.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        toolBreakWarningThresholdPercent = Math.clamp(toolBreakWarningThresholdPercent, 0, 100);
        defaultRefillThreshold = Math.max(defaultRefillThreshold, 0);
        chestProfiles.values().forEach(ChestProfile::ensureDefaults);
    }

    /**
     * Returns the live map, not a copy, so any change a caller makes is written by the next save.
     */
    public Map<Integer, SlotRule> getSlotRules() {
        return slotRules;
    }

    /**
     * Also the live map; ensureDefaults later removes null keys or values that callers put in.
     */
    public Map<String, ChestProfile> getChestProfiles() {
        return chestProfiles;
    }

    public boolean isAutoDepositJunk() {
        return autoDepositJunk;
    }

    public void setAutoDepositJunk(boolean autoDepositJunk) {
        this.autoDepositJunk = autoDepositJunk;
    }

    public boolean isAutoRestock() {
        return autoRestock;
    }

    public void setAutoRestock(boolean autoRestock) {
        this.autoRestock = autoRestock;
    }

    public boolean isAutoDump() {
        return autoDump;
    }

    public void setAutoDump(boolean autoDump) {
        this.autoDump = autoDump;
    }

    public boolean isAutoRefill() {
        return autoRefill;
    }

    public void setAutoRefill(boolean autoRefill) {
        this.autoRefill = autoRefill;
    }

    public boolean isAutoToolReplacement() {
        return autoToolReplacement;
    }

    public void setAutoToolReplacement(boolean autoToolReplacement) {
        this.autoToolReplacement = autoToolReplacement;
    }

    public boolean isAutoToolSwitch() {
        return autoToolSwitch;
    }

    public void setAutoToolSwitch(boolean autoToolSwitch) {
        this.autoToolSwitch = autoToolSwitch;
    }

    public boolean isAutoCombatWeaponSwitch() {
        return autoCombatWeaponSwitch;
    }

    public void setAutoCombatWeaponSwitch(boolean autoCombatWeaponSwitch) {
        this.autoCombatWeaponSwitch = autoCombatWeaponSwitch;
    }

    public boolean isSwapInventoryToolsIntoHotbar() {
        return swapInventoryToolsIntoHotbar;
    }

    public boolean isAutoSwitchBackAfterMining() {
        return autoSwitchBackAfterMining;
    }

    public void setAutoSwitchBackAfterMining(boolean autoSwitchBackAfterMining) {
        this.autoSwitchBackAfterMining = autoSwitchBackAfterMining;
    }

    public void setSwapInventoryToolsIntoHotbar(boolean swapInventoryToolsIntoHotbar) {
        this.swapInventoryToolsIntoHotbar = swapInventoryToolsIntoHotbar;
    }

    public boolean isPreferSilkTouchPickaxeForEnderChest() {
        return preferSilkTouchPickaxeForEnderChest;
    }

    public void setPreferSilkTouchPickaxeForEnderChest(boolean preferSilkTouchPickaxeForEnderChest) {
        this.preferSilkTouchPickaxeForEnderChest = preferSilkTouchPickaxeForEnderChest;
    }

    public boolean isClearEmptyRefillSlots() {
        return clearEmptyRefillSlots;
    }

    public void setClearEmptyRefillSlots(boolean clearEmptyRefillSlots) {
        this.clearEmptyRefillSlots = clearEmptyRefillSlots;
    }

    public boolean isSwapBeforeToolBreak() {
        return swapBeforeToolBreak;
    }

    public void setSwapBeforeToolBreak(boolean swapBeforeToolBreak) {
        this.swapBeforeToolBreak = swapBeforeToolBreak;
    }

    public int getToolBreakWarningThresholdPercent() {
        return toolBreakWarningThresholdPercent;
    }

    /**
     * Clamps on set, so 250 stores 100 and -1 stores 0.
     */
    public void setToolBreakWarningThresholdPercent(int toolBreakWarningThresholdPercent) {
        this.toolBreakWarningThresholdPercent = Math.clamp(toolBreakWarningThresholdPercent, 0, 100);
    }

    public boolean isQuickSort() {
        return quickSort;
    }

    public void setQuickSort(boolean quickSort) {
        this.quickSort = quickSort;
    }

    public boolean isShowSlotOverlay() {
        return showSlotOverlay;
    }

    public void setShowSlotOverlay(boolean showSlotOverlay) {
        this.showSlotOverlay = showSlotOverlay;
    }

    public boolean isShowAutomationFeedback() {
        return showAutomationFeedback;
    }

    public void setShowAutomationFeedback(boolean showAutomationFeedback) {
        this.showAutomationFeedback = showAutomationFeedback;
    }

    public boolean isShowWelcomeMessage() {
        return showWelcomeMessage;
    }

    public void setShowWelcomeMessage(boolean showWelcomeMessage) {
        this.showWelcomeMessage = showWelcomeMessage;
    }

    public int getDefaultRefillThreshold() {
        return defaultRefillThreshold;
    }

    /**
     * Unlike the percent setter, this stores the value unclamped; a negative is only corrected at
     * the next ensureDefaults, such as during save.
     */
    public void setDefaultRefillThreshold(int defaultRefillThreshold) {
        this.defaultRefillThreshold = defaultRefillThreshold;
    }

    public String getLastSeenWelcomeVersion() {
        return lastSeenWelcomeVersion;
    }

    public void setLastSeenWelcomeVersion(String lastSeenWelcomeVersion) {
        this.lastSeenWelcomeVersion = lastSeenWelcomeVersion;
    }
}
