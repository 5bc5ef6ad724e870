/*
 * Builds the client side once: it loads one config object, creates shared services for slot rules,
 * chest lookup, clicking and notices, and passes them to each feature and UI helper. After each
 * screen is built, the chest target is captured and the helpers are told; container screens also
 * get render, click and scroll hooks. Each client tick runs the welcome check, hotkeys, click
 * simulator and then each feature in a fixed order. A static instance hands out the config, its
 * manager and the sorting engine.
 */
package com.fenvivia.core;

import com.fenvivia.command.FenviViaCommands;
import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.features.AutoRefill;
import com.fenvivia.features.ChestActionController;
import com.fenvivia.features.DumpHandler;
import com.fenvivia.features.JunkHandler;
import com.fenvivia.features.RestockHandler;
import com.fenvivia.features.SortingEngine;
import com.fenvivia.features.ToolReplace;
import com.fenvivia.input.FenviViaKeyBindings;
import com.fenvivia.input.SlotRoleController;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestManager;
import com.fenvivia.ui.AutomationNotifier;
import com.fenvivia.ui.ChestButtonInjector;
import com.fenvivia.ui.RoleSelectorUI;
import com.fenvivia.ui.SlotOverlayRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public final class FenviViaClient implements ClientModInitializer {
	/**
	 * Set in onInitializeClient and returned by getInstance(); null until then.
	 */
	private static FenviViaClient instance;

	private ConfigManager configManager;
	private FenviViaConfig config;
	private SlotManager slotManager;
	private ChestLocator chestLocator;
	private ChestManager chestManager;
	private ChestActionController chestActionController;
	private InventoryScanner inventoryScanner;
	private ClickSimulator clickSimulator;
	private AutomationNotifier automationNotifier;
	private AutoRefill autoRefill;
	private ToolReplace toolReplace;
	private JunkHandler junkHandler;
	private DumpHandler dumpHandler;
	private RestockHandler restockHandler;
	private SortingEngine sortingEngine;
	private SlotOverlayRenderer slotOverlayRenderer;
	private ChestButtonInjector chestButtonInjector;
	private RoleSelectorUI roleSelectorUI;
	private SlotRoleController slotRoleController;
	private String modVersion;
	/**
	 * Cleared whenever no player is present, so it only stops repeats within one stay in a world;
	 * the saved last-seen version stops them across joins.
	 */
	private boolean welcomeMessageShownThisSession;

	@Override
	public void onInitializeClient() {
		instance = this;
		configManager = new ConfigManager();
		FenviViaKeyBindings.register();
		// Falls back to "unknown" when the mod container is not found; the welcome check compares
		// this string with the saved one.
		modVersion = FabricLoader.getInstance().getModContainer(FenviVia.MOD_ID)
				.map(container -> container.getMetadata().getVersion().getFriendlyString())
				.orElse("unknown");
		// The config is loaded before any component is built, and this one object is passed to all
		// of them, so a change made through one, such as the hotkey toggle, is seen by every
		// other.
		config = configManager.load();
		slotManager = new SlotManager(configManager, config);
		chestLocator = new ChestLocator();
		chestManager = new ChestManager(configManager, config);
		chestActionController = new ChestActionController(chestLocator);
		inventoryScanner = new InventoryScanner(slotManager);
		clickSimulator = new ClickSimulator();
		automationNotifier = new AutomationNotifier(config);
		autoRefill = new AutoRefill(slotManager, inventoryScanner, clickSimulator, config, automationNotifier);
		toolReplace = new ToolReplace(slotManager, inventoryScanner, clickSimulator, config, automationNotifier);
		junkHandler = new JunkHandler(
				slotManager,
				chestLocator,
				chestManager,
				chestActionController,
				inventoryScanner,
				clickSimulator,
				config,
				automationNotifier
		);
		dumpHandler = new DumpHandler(
				slotManager,
				chestLocator,
				chestManager,
				chestActionController,
				inventoryScanner,
				clickSimulator,
				config,
				automationNotifier
		);
		restockHandler = new RestockHandler(
				slotManager,
				chestLocator,
				chestManager,
				chestActionController,
				inventoryScanner,
				clickSimulator,
				config,
				automationNotifier
		);
		sortingEngine = new SortingEngine(slotManager, chestLocator, chestManager, inventoryScanner, config);
		slotOverlayRenderer = new SlotOverlayRenderer(slotManager, chestLocator, chestManager, config);
		chestButtonInjector = new ChestButtonInjector(configManager, config, chestLocator, chestManager, chestActionController);
		roleSelectorUI = new RoleSelectorUI(configManager, config, sortingEngine, clickSimulator, automationNotifier);
		slotRoleController = new SlotRoleController(slotManager, chestLocator, chestManager);

		// Client commands go to the dispatcher that Fabric hands to this callback.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> FenviViaCommands.register(dispatcher));
		ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
		// Runs for every screen after it is built; the chest target is captured before the button
		// injector, role selector and overlay are told about the screen.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			chestLocator.captureScreenTarget(client, screen);
			chestButtonInjector.onScreenInit(screen, scaledWidth, scaledHeight);
			roleSelectorUI.onScreenInit(screen, scaledWidth, scaledHeight);
			slotOverlayRenderer.onScreenInit(screen);
			// Render, click and scroll hooks are registered only for container screens and on this
			// screen instance, so each new screen gets its own.
			if (screen instanceof AbstractContainerScreen<?> handledScreen) {
				ScreenEvents.afterExtract(screen).register((currentScreen, graphics, mouseX, mouseY, tickDelta) -> {
					if (slotRoleController != null) {
						slotRoleController.renderContextMenu(client, graphics, mouseX, mouseY);
					}
				});
				ScreenMouseEvents.allowMouseClick(screen).register((currentScreen, event) -> {
					// Returning false cancels the click: a modified click taken by the slot-role
					// controller wins, then a middle click taken by the role selector; any other
					// click goes through.
					if (slotRoleController != null && slotRoleController.handleModifiedClick(client, handledScreen, event)) {
						return false;
					}
					return roleSelectorUI == null || !roleSelectorUI.handleMiddleClick(client, handledScreen, event);
				});
				// A scroll is cancelled only when the slot-role controller uses it.
				ScreenMouseEvents.allowMouseScroll(screen).register((currentScreen, mouseX, mouseY, horizontalAmount, verticalAmount) ->
						slotRoleController == null || !slotRoleController.handleModifiedScroll(client, handledScreen, horizontalAmount, verticalAmount));
			}
		});

		FenviVia.LOGGER.info("FenviVia client scaffolding initialized");
	}

	private void onClientTick(Minecraft client) {
		// The click simulator ticks before the features, and AutoRefill skips its pass while
		// clicks are still pending.
		maybeShowWelcomeMessage(client);
		handleHotkeys(client);
		clickSimulator.tick(client);
		roleSelectorUI.tick(client);
		autoRefill.tick(client);
		toolReplace.tick(client);
		junkHandler.tick(client);
		dumpHandler.tick(client);
		restockHandler.tick(client);
	}

	private void handleHotkeys(Minecraft client) {
		// Hotkeys are only read while in a world, since the toggle message goes to the player.
		if (client.player == null) {
			return;
		}

		// Drains every buffered press, each flipping the setting and saving it, so two presses in
		// one tick leave it as it was.
		while (FenviViaKeyBindings.consumeToggleToolSwitchPress()) {
			config.setAutoToolSwitch(!config.isAutoToolSwitch());
			configManager.save(config);
			client.player.sendOverlayMessage(Component.translatable(
					config.isAutoToolSwitch() ? "fenvivia.settings.tool_switch_on" : "fenvivia.settings.tool_switch_off"
			));
		}
	}

	private void maybeShowWelcomeMessage(Minecraft client) {
		if (client.player == null) {
			welcomeMessageShownThisSession = false;
			return;
		}

		// When disabled, the version is not recorded, so turning the message back on still shows
		// it for a version not yet seen.
		if (!config.isShowWelcomeMessage()) {
			return;
		}

		// If the saved version equals modVersion nothing shows; once the version string changes,
		// the lines show one time and the new string is saved.
		if (welcomeMessageShownThisSession || modVersion.equals(config.getLastSeenWelcomeVersion())) {
			return;
		}

		client.player.sendSystemMessage(Component.translatable("fenvivia.welcome.line1", modVersion));
		client.player.sendSystemMessage(Component.translatable("fenvivia.welcome.line2"));
		client.player.sendSystemMessage(Component.translatable(
				"fenvivia.welcome.line3",
				FenviViaKeyBindings.modifierLabel(),
				FenviViaKeyBindings.sortLabel()
		));
		client.player.sendSystemMessage(Component.translatable("fenvivia.welcome.line4"));
		// Saving the version keeps the message from returning on later joins, as the session flag
		// resets whenever the player is gone.
		config.setLastSeenWelcomeVersion(modVersion);
		configManager.save(config);
		welcomeMessageShownThisSession = true;
	}

	public SortingEngine getSortingEngine() {
		return sortingEngine;
	}

	/**
	 * Null until the client initializer has run.
	 */
	public static FenviViaClient getInstance() {
		return instance;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}

	public FenviViaConfig getConfig() {
		return config;
	}
}
