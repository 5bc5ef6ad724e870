/*
 * Registers a client-side command tree under one root literal and maps each subcommand to a
 * private handler that replies through the command source. Most handlers send translated chat
 * lines, pulling live values from the client singleton's config and from the key binding labels.
 * The config handler instead queues a settings screen on the client. When the client or the
 * singleton is missing, a handler sends an error and returns 0 so the dispatcher sees a failed
 * run. The shared blank component spaces sections in the help, controls, features and status
 * replies.
 */
package com.fenvivia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.config.FenviViaConfigScreen;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.input.FenviViaKeyBindings;

import java.net.URI;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

/**
 * Client-side /fenvivia command tree. Every subcommand only prints translated chat lines or opens
 * a screen, and returns 1 on success.
 */
public final class FenviViaCommands {
    /**
     * One empty component reused as a spacer line; it carries no arguments or style, so one
     * instance serves every reply.
     */
    private static final Component BLANK_LINE = Component.empty();

    /**
     * Private constructor so this static holder cannot be instantiated from outside.
     */
    private FenviViaCommands() {
    }

    /**
     * A bare /fenvivia runs the same handler as /fenvivia help.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // Each literal node binds its own lambda. Because the root has both an executes handler
        // and children, Brigadier runs the root handler only when no further word follows. A new
        // subcommand needs another then() on this chain and a handler that returns 1 or 0.
        dispatcher.register(ClientCommands.literal("fenvivia")
                .executes(context -> sendHelp(context.getSource()))
                .then(ClientCommands.literal("help").executes(context -> sendHelp(context.getSource())))
                .then(ClientCommands.literal("config").executes(context -> openConfig(context.getSource())))
                .then(ClientCommands.literal("controls").executes(context -> sendControls(context.getSource())))
                .then(ClientCommands.literal("features").executes(context -> sendFeatures(context.getSource())))
                .then(ClientCommands.literal("status").executes(context -> sendStatus(context.getSource()))));
    }

    /**
     * Prints a header, a summary, a spacer, then one line per subcommand. These keys must stay in
     * step with the literals registered above, or the help lists commands that do not exist.
     */
    private static int sendHelp(FabricClientCommandSource source) {
        source.sendFeedback(Component.translatable("fenvivia.command.help.header"));
        source.sendFeedback(Component.translatable("fenvivia.command.help.summary"));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.help.config"));
        source.sendFeedback(Component.translatable("fenvivia.command.help.controls"));
        source.sendFeedback(Component.translatable("fenvivia.command.help.features"));
        source.sendFeedback(Component.translatable("fenvivia.command.help.status"));
        return 1;
    }

    /**
     * Gets the client from the source and fails with 0 when it is null. Otherwise it may add a
     * notice about the optional menu mod, then queues the screen switch and confirms at once.
     */
    private static int openConfig(FabricClientCommandSource source) {
        Minecraft minecraft = source.getClient();
        if (minecraft == null) {
            source.sendError(Component.translatable("fenvivia.command.config.unavailable"));
            return 0;
        }

        // When the mod id modmenu is not loaded, a clickable, underlined aqua link is passed as
        // the argument of a translated notice. The config screen still opens in either case.
        if (!FabricLoader.getInstance().isModLoaded("modmenu")) {
            Component modMenuLink = Component.literal("Mod Menu").withStyle(style -> style
                    .withColor(ChatFormatting.AQUA)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent.OpenUrl(URI.create("https://modrinth.com/mod/modmenu"))));
            source.sendFeedback(Component.translatable("fenvivia.command.config.modmenu_optional", modMenuLink));
        }

        // The screen showing when the command runs becomes the config screen's parent. A chat
        // screen is dropped, so the config screen receives null instead of chat.
        Screen parent = MinecraftCompat.screen(minecraft);
        if (parent instanceof ChatScreen) {
            parent = null;
        }

        // Copied into an effectively final local because the lambda below cannot capture the
        // reassigned variable.
        Screen finalParent = parent;
        // schedule defers the switch to the client's task queue, so the "opened" feedback below is
        // sent before the screen actually appears.
        minecraft.schedule(() -> MinecraftCompat.setScreen(minecraft, new FenviViaConfigScreen(finalParent)));
        source.sendFeedback(Component.translatable("fenvivia.command.config.opened"));
        return 1;
    }

    /**
     * Reads the three key labels once and reuses the modifier label in three lines. Lines go out
     * in the order written here, not by the numeric suffix of their keys: line4 comes before
     * line5, and line8 before line6.
     */
    private static int sendControls(FabricClientCommandSource source) {
        Component modifier = FenviViaKeyBindings.modifierLabel();
        Component sortKey = FenviViaKeyBindings.sortLabel();
        Component toggleToolSwitchKey = FenviViaKeyBindings.toggleToolSwitchLabel();
        source.sendFeedback(Component.translatable("fenvivia.command.controls.header"));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line1", modifier));
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line2", modifier));
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line4", modifier));
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line5", sortKey));
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line8", toggleToolSwitchKey));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line6"));
        source.sendFeedback(Component.translatable("fenvivia.command.controls.line7"));
        return 1;
    }

    /**
     * Sends a fixed header, a spacer and four translated feature lines, without reading any config
     * state.
     */
    private static int sendFeatures(FabricClientCommandSource source) {
        source.sendFeedback(Component.translatable("fenvivia.command.features.header"));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.features.line1"));
        source.sendFeedback(Component.translatable("fenvivia.command.features.line2"));
        source.sendFeedback(Component.translatable("fenvivia.command.features.line3"));
        source.sendFeedback(Component.translatable("fenvivia.command.features.line4"));
        return 1;
    }

    /**
     * Needs the client singleton for its config. Without it, an error is sent and 0 is returned
     * before the header, so a partial status is never printed.
     */
    private static int sendStatus(FabricClientCommandSource source) {
        FenviViaClient fenviVia = FenviViaClient.getInstance();
        if (fenviVia == null) {
            source.sendError(Component.translatable("fenvivia.command.status.unavailable"));
            return 0;
        }

        // Each toggle becomes an on/off label through enabledLabel, while the two numeric settings
        // go into their translations as raw ints. For example, a tool-break threshold of 10
        // reaches the tool_break_threshold string as 10.
        FenviViaConfig config = fenviVia.getConfig();
        source.sendFeedback(Component.translatable("fenvivia.command.status.header"));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.section.visuals"));
        source.sendFeedback(Component.translatable("fenvivia.command.status.overlay", enabledLabel(config.isShowSlotOverlay())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.feedback", enabledLabel(config.isShowAutomationFeedback())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.welcome_message", enabledLabel(config.isShowWelcomeMessage())));
        source.sendFeedback(BLANK_LINE);
        source.sendFeedback(Component.translatable("fenvivia.command.section.automation"));
        source.sendFeedback(Component.translatable("fenvivia.command.status.refill", enabledLabel(config.isAutoRefill())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_switch", enabledLabel(config.isAutoToolSwitch())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.combat_weapon_switch", enabledLabel(config.isAutoCombatWeaponSwitch())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_switch_back", enabledLabel(config.isAutoSwitchBackAfterMining())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_swap_hotbar", enabledLabel(config.isSwapInventoryToolsIntoHotbar())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.ender_chest_silk_touch", enabledLabel(config.isPreferSilkTouchPickaxeForEnderChest())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_replace", enabledLabel(config.isAutoToolReplacement())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.quick_sort", enabledLabel(config.isQuickSort())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.clear_empty_refill", enabledLabel(config.isClearEmptyRefillSlots())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.swap_before_break", enabledLabel(config.isSwapBeforeToolBreak())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_break_threshold", config.getToolBreakWarningThresholdPercent()));
        source.sendFeedback(Component.translatable("fenvivia.command.status.restock", enabledLabel(config.isAutoRestock())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.dump", enabledLabel(config.isAutoDump())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.junk", enabledLabel(config.isAutoDepositJunk())));
        source.sendFeedback(Component.translatable("fenvivia.command.status.threshold", config.getDefaultRefillThreshold()));
        source.sendFeedback(BLANK_LINE);
        // Key labels are read fresh from the bindings on each call, so a rebind shows up the next
        // time status runs.
        source.sendFeedback(Component.translatable("fenvivia.command.section.controls"));
        source.sendFeedback(Component.translatable("fenvivia.command.status.modifier", FenviViaKeyBindings.modifierLabel()));
        source.sendFeedback(Component.translatable("fenvivia.command.status.sort_key", FenviViaKeyBindings.sortLabel()));
        source.sendFeedback(Component.translatable("fenvivia.command.status.tool_switch_key", FenviViaKeyBindings.toggleToolSwitchLabel()));
        return 1;
    }

    /**
     * Null-safe config lookup: returns null when the client singleton is absent, otherwise its
     * current config.
     */
    private static FenviViaConfig currentConfig() {
        FenviViaClient fenviVia = FenviViaClient.getInstance();
        return fenviVia == null ? null : fenviVia.getConfig();
    }

    /**
     * Maps true to the common on key and false to the off key, so every toggle line in the status
     * reply uses the same two translations.
     */
    private static Component enabledLabel(boolean enabled) {
        return Component.translatable(enabled ? "fenvivia.common.on" : "fenvivia.common.off");
    }
}
