/*
 * Lets the player edit the mod's settings: toggle buttons and two sliders write into one shared
 * config object, and every change is saved at once through the config manager. All widgets are
 * created in init with zero width at the origin. repositionElements then places them inside four
 * titled panels (visuals, automation, storage, controls), using a ScreenLayout built from the
 * current screen size and scrollOffset. Rendering rebuilds the same layout each frame to draw the
 * panel backgrounds, so the panels and their widgets stay lined up. Scrolling changes scrollOffset
 * and repositions the widgets, and widgets outside the vertical viewport are hidden and disabled.
 */
package com.fenvivia.config;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.core.FenviViaClient;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * A single scrollable settings screen, opened on top of a parent screen that it returns to when
 * closed.
 */
public final class FenviViaConfigScreen extends Screen {
    /**
     * Lower bound on panel width, and also the test for two columns: the usable width must be at
     * least 2 * 188 + 12 = 388 pixels.
     */
    private static final int MIN_PANEL_WIDTH = 188;
    /**
     * Upper bound, so panels do not stretch across very wide screens.
     */
    private static final int MAX_PANEL_WIDTH = 236;
    private static final int PANEL_GAP = 12;
    /**
     * Applied on both sides, so the width for summaries and widgets is the panel width minus 24.
     */
    private static final int PANEL_INNER_PADDING = 12;
    /**
     * Title and summary offsets are measured from the top edge of the panel.
     */
    private static final int PANEL_TITLE_Y = 10;
    private static final int PANEL_SUMMARY_Y = 24;
    private static final int PANEL_LINE_HEIGHT = 10;
    private static final int PANEL_BUTTON_HEIGHT = 20;
    private static final int PANEL_BUTTON_GAP = 4;
    private static final int PANEL_CONTENT_GAP = 4;
    private static final int PANEL_BOTTOM_PADDING = 8;
    /**
     * Top of the scrollable viewport in screen pixels; the fixed header text is drawn above it at
     * y 14, 28, 42 and 50.
     */
    private static final int CONTENT_TOP = 60;
    /**
     * Space kept below the viewport for the Done button, which sits at height - 28.
     */
    private static final int CONTENT_BOTTOM_MARGIN = 40;
    private static final int SIDE_MARGIN = 14;
    /**
     * Pixels moved per unit of scroll wheel input.
     */
    private static final int SCROLL_STEP = 18;
    private static final int ROW_GAP = 8;
    private static final Component MOD_NAME = Component.literal("FenviVia");
    private static final Component TITLE = Component.translatable("fenvivia.settings.title");
    private static final Component VISUALS_TITLE = Component.translatable("fenvivia.settings.visuals");
    private static final Component AUTOMATION_TITLE = Component.translatable("fenvivia.settings.automation");
    private static final Component STORAGE_TITLE = Component.translatable("fenvivia.settings.storage");
    private static final Component CONTROLS_TITLE = Component.translatable("fenvivia.settings.controls");
    /**
     * Colours are ARGB; the background's alpha byte is below 0xFF, so the panel fill is partly
     * see-through.
     */
    private static final int PANEL_BACKGROUND = 0xD9191F27;
    private static final int PANEL_BORDER = 0xFF445063;
    private static final int PANEL_TITLE = 0xFFF5F7FA;
    private static final int PANEL_MUTED = 0xFF8D99AF;
    private static final int TITLE_ACCENT = 0xFF7AA2FF;

    /**
     * Screen that onClose switches back to.
     */
    private final Screen parent;

    /**
     * Set in init, either from the running client or from a freshly loaded manager; every widget
     * callback changes this config and saves it through this manager.
     */
    private ConfigManager configManager;
    private FenviViaConfig config;

    /**
     * Widget references are kept so repositionElements can place them again after a resize or
     * scroll; they stay null until init runs.
     */
    private Button overlayButton;
    private Button feedbackButton;
    private Button welcomeMessageButton;
    private Button refillButton;
    private Button toolSwitchButton;
    private Button combatWeaponSwitchButton;
    private Button toolSwitchBackButton;
    private Button toolSwapHotbarButton;
    private Button preferSilkTouchEnderChestButton;
    private Button toolReplacementButton;
    private ThresholdSlider thresholdSlider;
    private PercentageSlider toolBreakThresholdSlider;
    private Button quickSortButton;
    private Button clearEmptyRefillSlotsButton;
    private Button swapBeforeBreakButton;
    private Button restockButton;
    private Button dumpButton;
    private Button junkDepositButton;
    private Button controlsGuideButton;
    private Button doneButton;

    /**
     * How far the content is scrolled up, in pixels; createLayout clamps it to the range 0 to
     * maxScroll.
     */
    private int scrollOffset;

    public FenviViaConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void init() {
        // When no client instance exists, a new ConfigManager loads a config, so the screen still
        // has something to edit and save.
        FenviViaClient client = FenviViaClient.getInstance();
        if (client != null) {
            configManager = client.getConfigManager();
            config = client.getConfig();
        } else {
            configManager = new ConfigManager();
            config = configManager.load();
        }

        // Every toggle follows the same steps: flip the flag, save, then rebuild the label from
        // the new value so the text matches what was stored. The zero bounds are placeholders that
        // repositionElements replaces.
        overlayButton = addRenderableWidget(Button.builder(overlayButtonLabel(), button -> {
            config.setShowSlotOverlay(!config.isShowSlotOverlay());
            saveConfig();
            button.setMessage(overlayButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.overlay"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        feedbackButton = addRenderableWidget(Button.builder(feedbackButtonLabel(), button -> {
            config.setShowAutomationFeedback(!config.isShowAutomationFeedback());
            saveConfig();
            button.setMessage(feedbackButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.feedback"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        welcomeMessageButton = addRenderableWidget(Button.builder(welcomeMessageButtonLabel(), button -> {
            config.setShowWelcomeMessage(!config.isShowWelcomeMessage());
            saveConfig();
            button.setMessage(welcomeMessageButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.welcome_message"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        refillButton = addRenderableWidget(Button.builder(refillButtonLabel(), button -> {
            config.setAutoRefill(!config.isAutoRefill());
            saveConfig();
            button.setMessage(refillButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.auto_refill"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        toolSwitchButton = addRenderableWidget(Button.builder(toolSwitchButtonLabel(), button -> {
            config.setAutoToolSwitch(!config.isAutoToolSwitch());
            saveConfig();
            button.setMessage(toolSwitchButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.tool_switch"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        combatWeaponSwitchButton = addRenderableWidget(Button.builder(combatWeaponSwitchButtonLabel(), button -> {
            config.setAutoCombatWeaponSwitch(!config.isAutoCombatWeaponSwitch());
            saveConfig();
            button.setMessage(combatWeaponSwitchButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.combat_weapon_switch"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        toolSwitchBackButton = addRenderableWidget(Button.builder(toolSwitchBackButtonLabel(), button -> {
            config.setAutoSwitchBackAfterMining(!config.isAutoSwitchBackAfterMining());
            saveConfig();
            button.setMessage(toolSwitchBackButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.tool_switch_back"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        toolSwapHotbarButton = addRenderableWidget(Button.builder(toolSwapHotbarButtonLabel(), button -> {
            config.setSwapInventoryToolsIntoHotbar(!config.isSwapInventoryToolsIntoHotbar());
            saveConfig();
            button.setMessage(toolSwapHotbarButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.tool_swap_hotbar"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        preferSilkTouchEnderChestButton = addRenderableWidget(Button.builder(preferSilkTouchEnderChestButtonLabel(), button -> {
            config.setPreferSilkTouchPickaxeForEnderChest(!config.isPreferSilkTouchPickaxeForEnderChest());
            saveConfig();
            button.setMessage(preferSilkTouchEnderChestButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.ender_chest_silk_touch"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        toolReplacementButton = addRenderableWidget(Button.builder(toolReplacementButtonLabel(), button -> {
            config.setAutoToolReplacement(!config.isAutoToolReplacement());
            saveConfig();
            button.setMessage(toolReplacementButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.tool_replace"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        // This slider reads and writes the refill threshold on the config itself and is given
        // saveConfig to call after each change.
        thresholdSlider = addRenderableWidget(new ThresholdSlider(0, 0, 0, PANEL_BUTTON_HEIGHT, config, this::saveConfig));
        thresholdSlider.setTooltip(createTooltip("fenvivia.settings.tooltip.threshold"));

        // This slider never touches the config directly: it receives the starting percent and an
        // IntConsumer that stores each new value, so the class can serve any 0 to 100 setting.
        toolBreakThresholdSlider = addRenderableWidget(new PercentageSlider(
                0,
                0,
                0,
                PANEL_BUTTON_HEIGHT,
                config.getToolBreakWarningThresholdPercent(),
                value -> config.setToolBreakWarningThresholdPercent(value),
                this::saveConfig,
                "fenvivia.settings.tool_break_threshold"));
        toolBreakThresholdSlider.setTooltip(createTooltip("fenvivia.settings.tooltip.tool_break_threshold"));

        quickSortButton = addRenderableWidget(Button.builder(quickSortButtonLabel(), button -> {
            config.setQuickSort(!config.isQuickSort());
            saveConfig();
            button.setMessage(quickSortButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.quick_sort"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        clearEmptyRefillSlotsButton = addRenderableWidget(Button.builder(clearEmptyRefillSlotsButtonLabel(), button -> {
            config.setClearEmptyRefillSlots(!config.isClearEmptyRefillSlots());
            saveConfig();
            button.setMessage(clearEmptyRefillSlotsButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.clear_empty_refill"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        swapBeforeBreakButton = addRenderableWidget(Button.builder(swapBeforeBreakButtonLabel(), button -> {
            config.setSwapBeforeToolBreak(!config.isSwapBeforeToolBreak());
            saveConfig();
            button.setMessage(swapBeforeBreakButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.swap_before_break"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        restockButton = addRenderableWidget(Button.builder(restockButtonLabel(), button -> {
            config.setAutoRestock(!config.isAutoRestock());
            saveConfig();
            button.setMessage(restockButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.restock"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        dumpButton = addRenderableWidget(Button.builder(dumpButtonLabel(), button -> {
            config.setAutoDump(!config.isAutoDump());
            saveConfig();
            button.setMessage(dumpButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.dump"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        junkDepositButton = addRenderableWidget(Button.builder(junkDepositButtonLabel(), button -> {
            config.setAutoDepositJunk(!config.isAutoDepositJunk());
            saveConfig();
            button.setMessage(junkDepositButtonLabel());
        }).tooltip(createTooltip("fenvivia.settings.tooltip.junk_deposit"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        // The guide screen gets this screen as its parent, so leaving the guide comes back here.
        controlsGuideButton = addRenderableWidget(Button.builder(Component.translatable("fenvivia.settings.controls_guide"), button ->
                        MinecraftCompat.setScreen(minecraft, new FenviViaControlsScreen(this)))
                .tooltip(createTooltip("fenvivia.settings.tooltip.controls_guide"))
                .bounds(0, 0, 0, PANEL_BUTTON_HEIGHT)
                .build());

        // These bounds are set again by repositionElements; the button is centred, 200 pixels
        // wide, and 28 pixels above the bottom edge.
        doneButton = addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 28, 200, PANEL_BUTTON_HEIGHT)
                .build());

        // Needed because every panel widget was created with zero width at 0,0; without this call
        // they would have no real size until the first resize or scroll.
        repositionElements();
    }

    /**
     * Only switches back to the parent screen; nothing is saved here, because each control already
     * saved when it changed.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            MinecraftCompat.setScreen(minecraft, parent);
        }
    }

    /**
     * Drawing order matters: background, then panel fills, then header, then super draws the
     * widgets, so buttons appear on top of their panels.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        extractTransparentBackground(graphics);

        // The layout is built again from the same size and scrollOffset that repositionElements
        // used, so panel rectangles match widget positions.
        ScreenLayout layout = createLayout();
        renderPanelIfVisible(graphics, layout.visuals(), layout, VISUALS_TITLE, Component.translatable("fenvivia.settings.visuals_summary"));
        renderPanelIfVisible(graphics, layout.automation(), layout, AUTOMATION_TITLE, Component.translatable("fenvivia.settings.automation_summary"));
        renderPanelIfVisible(graphics, layout.storage(), layout, STORAGE_TITLE, Component.translatable("fenvivia.settings.storage_summary"));
        renderPanelIfVisible(graphics, layout.controls(), layout, CONTROLS_TITLE, Component.translatable("fenvivia.settings.controls_summary"));

        // The header uses fixed y values above CONTENT_TOP and does not scroll.
        graphics.centeredText(font, MOD_NAME, width / 2, 14, 0xFFFFFFFF);
        graphics.centeredText(font, title, width / 2, 28, 0xFFFFFFFF);
        // A 180-pixel accent line centred under the title at y 42.
        graphics.horizontalLine(width / 2 - 90, width / 2 + 90, 42, TITLE_ACCENT);
        graphics.centeredText(
                font,
                Component.translatable("fenvivia.settings.subtitle"),
                width / 2,
                50,
                PANEL_MUTED);

        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
    }

    /**
     * Computes one layout and assigns each widget to its panel's rectangle; it is called at the
     * end of init and after every scroll change.
     */
    @Override
    protected void repositionElements() {
        // Returns early when called before init has created the widgets, since they would still be
        // null; only the first and last created widgets are checked.
        if (overlayButton == null || doneButton == null) {
            return;
        }

        ScreenLayout layout = createLayout();
        int viewportTop = layout.viewportTop();
        int viewportBottom = layout.viewportBottom();

        // The order of the widgets sets their top-to-bottom order inside each panel. The number
        // passed to each panel must equal the control count in createLayout (3, 12, 3, 1), or the
        // buttons would run past the bottom of the panel.
        applyPanelWidgets(layout.visuals(), viewportTop, viewportBottom,
                overlayButton,
                feedbackButton,
                welcomeMessageButton);

        applyPanelWidgets(layout.automation(), viewportTop, viewportBottom,
                refillButton,
                toolSwitchButton,
                combatWeaponSwitchButton,
                toolSwitchBackButton,
                toolSwapHotbarButton,
                preferSilkTouchEnderChestButton,
                toolReplacementButton,
                thresholdSlider,
                toolBreakThresholdSlider,
                quickSortButton,
                clearEmptyRefillSlotsButton,
                swapBeforeBreakButton);

        applyPanelWidgets(layout.storage(), viewportTop, viewportBottom,
                restockButton,
                dumpButton,
                junkDepositButton);

        applyPanelWidgets(layout.controls(), viewportTop, viewportBottom,
                controlsGuideButton);

        // The Done button is not part of the scrolled content: it is always placed at the bottom
        // centre, visible and active.
        doneButton.setRectangle(200, PANEL_BUTTON_HEIGHT, width / 2 - 100, height - 28);
        doneButton.visible = true;
        doneButton.active = true;
    }

    /**
     * Uses the vertical amount, or the horizontal one when the vertical is zero. The event goes to
     * super when nothing can scroll or the offset would not change, so other handlers still get
     * it.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        double amount = verticalAmount != 0.0 ? verticalAmount : horizontalAmount;
        if (amount == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        ScreenLayout layout = createLayout();
        if (layout.maxScroll() <= 0) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Positive amounts (wheel up) lower the offset. Example: offset 30, maxScroll 50, amount
        // -2 gives 30 + 36 = 66, clamped to 50; offset 10 with amount 1 gives -8, clamped to 0.
        int nextOffset = Mth.clamp(scrollOffset - (int) Math.round(amount * SCROLL_STEP), 0, layout.maxScroll());
        if (nextOffset == scrollOffset) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        scrollOffset = nextOffset;
        // Only the widgets are moved here; the panel backgrounds follow on the next frame because
        // rendering rebuilds the layout.
        repositionElements();
        return true;
    }

    /**
     * Draws the fill, the one-pixel border, the title and the wrapped summary. The summary wraps
     * at innerWidth, the same width createPanelLayout measured, so the drawn lines match the
     * reserved height.
     */
    private void renderPanel(GuiGraphicsExtractor graphics, PanelLayout panel, Component title, Component summary) {
        graphics.fill(panel.x(), panel.y(), panel.x() + panel.width(), panel.y() + panel.height(), PANEL_BACKGROUND);
        graphics.outline(panel.x(), panel.y(), panel.width(), panel.height(), PANEL_BORDER);
        graphics.text(font, title, panel.innerX(), panel.y() + PANEL_TITLE_Y, PANEL_TITLE);

        renderWrappedText(
                graphics,
                summary,
                panel.innerX(),
                panel.y() + PANEL_SUMMARY_Y,
                panel.innerWidth(),
                PANEL_MUTED,
                PANEL_LINE_HEIGHT,
                0);
    }

    private void renderPanelIfVisible(
            GuiGraphicsExtractor graphics,
            PanelLayout panel,
            ScreenLayout layout,
            Component title,
            Component summary) {
        // A panel is skipped only when it lies entirely above or below the viewport; a partly
        // visible panel is drawn whole, with no clipping here.
        if (panel.bottom() <= layout.viewportTop() || panel.y() >= layout.viewportBottom()) {
            return;
        }

        renderPanel(graphics, panel, title, summary);
    }

    /**
     * Draws each wrapped line lineHeight apart and returns the y just past the last line plus
     * bottomPadding. Example: 3 lines starting at y 84 with height 10 and padding 0 return 114.
     */
    private int renderWrappedText(
            GuiGraphicsExtractor graphics,
            Component text,
            int x,
            int y,
            int width,
            int color,
            int lineHeight,
            int bottomPadding) {
        List<FormattedCharSequence> lines = font.split(text, width);
        int currentY = y;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, x, currentY, color, false);
            currentY += lineHeight;
        }
        return currentY + bottomPadding;
    }

    /**
     * Works out the panel rectangles for the current width, height and scrollOffset; its only side
     * effect is clamping scrollOffset. Example: width 480 gives 452 usable pixels, which is at
     * least 388, so two columns of (452 - 12) / 2 = 220 pixels starting at x 14. Width 300 gives
     * one column of min(236, 272) = 236 pixels.
     */
    private ScreenLayout createLayout() {
        int viewportTop = CONTENT_TOP;
        // Keeps the viewport at least 40 pixels tall on very short screens.
        int viewportBottom = Math.max(viewportTop + 40, height - CONTENT_BOTTOM_MARGIN);
        // The usable width never drops below 200, so on a screen narrower than 228 pixels the
        // panel can be wider than the screen and start at a negative x.
        int availableWidth = Math.max(200, width - SIDE_MARGIN * 2);
        int columns = availableWidth >= MIN_PANEL_WIDTH * 2 + PANEL_GAP ? 2 : 1;
        int panelWidth = Math.min(MAX_PANEL_WIDTH, (availableWidth - PANEL_GAP * (columns - 1)) / columns);
        // The floor is applied after the cap; with the smallest usable width of 200 the panel is
        // 200 wide.
        panelWidth = Math.max(MIN_PANEL_WIDTH, panelWidth);

        int contentWidth = panelWidth * columns + PANEL_GAP * (columns - 1);
        int startX = (width - contentWidth) / 2;
        PanelLayout visuals;
        PanelLayout automation;
        PanelLayout storage;
        PanelLayout controls;
        int totalContentHeight;

        // Two columns: visuals and automation share the top row, and storage and controls start
        // below the taller of the two, plus ROW_GAP.
        if (columns == 2) {
            int leftX = startX;
            int rightX = startX + panelWidth + PANEL_GAP;

            visuals = createPanelLayout(
                    leftX,
                    viewportTop,
                    panelWidth,
                    Component.translatable("fenvivia.settings.visuals_summary"),
                    3);
            automation = createPanelLayout(
                    rightX,
                    viewportTop,
                    panelWidth,
                    Component.translatable("fenvivia.settings.automation_summary"),
                    12);
            int lowerY = viewportTop + Math.max(visuals.height(), automation.height()) + ROW_GAP;
            storage = createPanelLayout(
                    leftX,
                    lowerY,
                    panelWidth,
                    Component.translatable("fenvivia.settings.storage_summary"),
                    3);
            controls = createPanelLayout(
                    rightX,
                    lowerY,
                    panelWidth,
                    Component.translatable("fenvivia.settings.controls_summary"),
                    1);
            // Total height runs from the viewport top to the lower of the two bottom panels.
            totalContentHeight = Math.max(storage.bottom(), controls.bottom()) - viewportTop;
        } else {
            // One column: panels are centred and stacked in order with ROW_GAP between them.
            int panelX = (width - panelWidth) / 2;
            visuals = createPanelLayout(
                    panelX,
                    viewportTop,
                    panelWidth,
                    Component.translatable("fenvivia.settings.visuals_summary"),
                    3);
            automation = createPanelLayout(
                    panelX,
                    visuals.bottom() + ROW_GAP,
                    panelWidth,
                    Component.translatable("fenvivia.settings.automation_summary"),
                    12);
            storage = createPanelLayout(
                    panelX,
                    automation.bottom() + ROW_GAP,
                    panelWidth,
                    Component.translatable("fenvivia.settings.storage_summary"),
                    3);
            controls = createPanelLayout(
                    panelX,
                    storage.bottom() + ROW_GAP,
                    panelWidth,
                    Component.translatable("fenvivia.settings.controls_summary"),
                    1);
            totalContentHeight = controls.bottom() - viewportTop;
        }

        int viewportHeight = viewportBottom - viewportTop;
        // Example: 400 pixels of content in a 200-pixel viewport allows scrolling up to 200;
        // content that fits allows none.
        int maxScroll = Math.max(0, totalContentHeight - viewportHeight);
        // Writing the clamped value back keeps an offset left from a taller screen from running
        // past the new maximum after a resize.
        int clampedScroll = Mth.clamp(scrollOffset, 0, maxScroll);
        if (clampedScroll != scrollOffset) {
            scrollOffset = clampedScroll;
        }

        // Each panel moves its y and contentY together, so widgets placed from contentY scroll
        // with their panel.
        if (clampedScroll > 0) {
            visuals = visuals.shifted(-clampedScroll);
            automation = automation.shifted(-clampedScroll);
            storage = storage.shifted(-clampedScroll);
            controls = controls.shifted(-clampedScroll);
        }

        return new ScreenLayout(visuals, automation, storage, controls, viewportTop, viewportBottom, maxScroll);
    }

    /**
     * Panel height is the summary offset, plus the wrapped summary, plus a gap, plus the stacked
     * controls, plus bottom padding. Example: width 220 gives inner width 196; a two-line summary
     * is 20 pixels, so contentY is y + 24 + 20 + 4 = y + 48. Three controls take 3 * 20 + 2 * 4 =
     * 68, so the height is 48 + 68 + 8 = 124.
     */
    private PanelLayout createPanelLayout(int x, int y, int width, Component summary, int controlCount) {
        int innerWidth = width - PANEL_INNER_PADDING * 2;
        int summaryHeight = measureWrappedTextHeight(summary, innerWidth, PANEL_LINE_HEIGHT);
        // The Math.max keeps the gap term at zero rather than negative when controlCount is 0.
        int controlsHeight = controlCount * PANEL_BUTTON_HEIGHT + Math.max(0, controlCount - 1) * PANEL_BUTTON_GAP;
        int contentY = y + PANEL_SUMMARY_Y + summaryHeight + PANEL_CONTENT_GAP;
        int panelHeight = contentY - y + controlsHeight + PANEL_BOTTOM_PADDING;
        return new PanelLayout(x, y, width, panelHeight, contentY);
    }

    /**
     * Uses the same font.split as renderWrappedText, so the measured height matches the lines that
     * get drawn.
     */
    private int measureWrappedTextHeight(Component text, int width, int lineHeight) {
        return font.split(text, width).size() * lineHeight;
    }

    private Tooltip createTooltip(String translationKey) {
        return Tooltip.create(Component.translatable(translationKey));
    }

    /**
     * Called after every toggle and slider change; configManager is set in init before any widget
     * can call it.
     */
    private void saveConfig() {
        configManager.save(config);
    }

    /**
     * Stacks the widgets downward from contentY, each the full inner width and 24 pixels below the
     * one before. A widget stays visible while any part of it overlaps the viewport; one that does
     * not is hidden and made inactive, so it cannot take clicks while off screen.
     */
    private void applyPanelWidgets(PanelLayout panel, int viewportTop, int viewportBottom, AbstractWidget... widgets) {
        int buttonWidth = panel.innerWidth();
        int y = panel.contentY();
        for (AbstractWidget widget : widgets) {
            widget.setRectangle(buttonWidth, PANEL_BUTTON_HEIGHT, panel.innerX(), y);
            boolean visible = widget.getBottom() > viewportTop && widget.getY() < viewportBottom;
            widget.visible = visible;
            widget.active = visible;
            y += PANEL_BUTTON_HEIGHT + PANEL_BUTTON_GAP;
        }
    }

    /**
     * Each label method picks the _on or _off translation key from the current config value; it is
     * used both when the button is built and after each toggle.
     */
    private Component overlayButtonLabel() {
        return Component.translatable(config.isShowSlotOverlay()
                ? "fenvivia.settings.overlay_on"
                : "fenvivia.settings.overlay_off");
    }

    private Component feedbackButtonLabel() {
        return Component.translatable(config.isShowAutomationFeedback()
                ? "fenvivia.settings.feedback_on"
                : "fenvivia.settings.feedback_off");
    }

    private Component welcomeMessageButtonLabel() {
        return Component.translatable(config.isShowWelcomeMessage()
                ? "fenvivia.settings.welcome_message_on"
                : "fenvivia.settings.welcome_message_off");
    }

    private Component refillButtonLabel() {
        return Component.translatable(config.isAutoRefill()
                ? "fenvivia.settings.auto_refill_on"
                : "fenvivia.settings.auto_refill_off");
    }

    private Component toolSwitchButtonLabel() {
        return Component.translatable(config.isAutoToolSwitch()
                ? "fenvivia.settings.tool_switch_on"
                : "fenvivia.settings.tool_switch_off");
    }

    private Component combatWeaponSwitchButtonLabel() {
        return Component.translatable(config.isAutoCombatWeaponSwitch()
                ? "fenvivia.settings.combat_weapon_switch_on"
                : "fenvivia.settings.combat_weapon_switch_off");
    }

    private Component toolSwapHotbarButtonLabel() {
        return Component.translatable(config.isSwapInventoryToolsIntoHotbar()
                ? "fenvivia.settings.tool_swap_hotbar_on"
                : "fenvivia.settings.tool_swap_hotbar_off");
    }

    private Component toolSwitchBackButtonLabel() {
        return Component.translatable(config.isAutoSwitchBackAfterMining()
                ? "fenvivia.settings.tool_switch_back_on"
                : "fenvivia.settings.tool_switch_back_off");
    }

    private Component preferSilkTouchEnderChestButtonLabel() {
        return Component.translatable(config.isPreferSilkTouchPickaxeForEnderChest()
                ? "fenvivia.settings.ender_chest_silk_touch_on"
                : "fenvivia.settings.ender_chest_silk_touch_off");
    }

    private Component toolReplacementButtonLabel() {
        return Component.translatable(config.isAutoToolReplacement()
                ? "fenvivia.settings.tool_replace_on"
                : "fenvivia.settings.tool_replace_off");
    }

    private Component quickSortButtonLabel() {
        return Component.translatable(config.isQuickSort()
                ? "fenvivia.settings.quick_sort_on"
                : "fenvivia.settings.quick_sort_off");
    }

    private Component clearEmptyRefillSlotsButtonLabel() {
        return Component.translatable(config.isClearEmptyRefillSlots()
                ? "fenvivia.settings.clear_empty_refill_on"
                : "fenvivia.settings.clear_empty_refill_off");
    }

    private Component swapBeforeBreakButtonLabel() {
        return Component.translatable(config.isSwapBeforeToolBreak()
                ? "fenvivia.settings.swap_before_break_on"
                : "fenvivia.settings.swap_before_break_off");
    }

    private Component restockButtonLabel() {
        return Component.translatable(config.isAutoRestock()
                ? "fenvivia.settings.restock_on"
                : "fenvivia.settings.restock_off");
    }

    private Component junkDepositButtonLabel() {
        return Component.translatable(config.isAutoDepositJunk()
                ? "fenvivia.settings.junk_deposit_on"
                : "fenvivia.settings.junk_deposit_off");
    }

    private Component dumpButtonLabel() {
        return Component.translatable(config.isAutoDump()
                ? "fenvivia.settings.dump_on"
                : "fenvivia.settings.dump_off");
    }

    /**
     * Maps the slider's 0 to 1 position onto a whole threshold from 0 to 63. The starting position
     * is the stored threshold divided by 63, so a threshold of 16 starts at about 0.254.
     */
    private static final class ThresholdSlider extends AbstractSliderButton {
        private static final int MAX_THRESHOLD = 63;

        private final FenviViaConfig config;
        private final Runnable onSave;

        private ThresholdSlider(int x, int y, int width, int height, FenviViaConfig config, Runnable onSave) {
            super(x, y, width, height, Component.empty(), config.getDefaultRefillThreshold() / (double) MAX_THRESHOLD);
            this.config = config;
            this.onSave = onSave;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The shown number is the same rounded integer that applyValue stores.
            setMessage(Component.translatable("fenvivia.settings.threshold", thresholdValue()));
        }

        /**
         * Stores the rounded value and saves immediately, so each value change of the slider is
         * written to the config.
         */
        @Override
        protected void applyValue() {
            config.setDefaultRefillThreshold(thresholdValue());
            onSave.run();
        }

        /**
         * Rounds to the nearest step: position 0.5 gives 31.5, which rounds to 32. The clamp keeps
         * the result within 0 to 63.
         */
        private int thresholdValue() {
            return Mth.clamp((int) Math.round(this.value * MAX_THRESHOLD), 0, MAX_THRESHOLD);
        }
    }

    /**
     * Maps the slider position onto a whole percent from 0 to 100 and passes each new value to the
     * consumer it was given; translationKey is formatted with that percent as its argument.
     */
    private static final class PercentageSlider extends AbstractSliderButton {
        private final IntConsumer onValueChanged;
        private final Runnable onSave;
        private final String translationKey;

        private PercentageSlider(
                int x,
                int y,
                int width,
                int height,
                int initialValue,
                IntConsumer onValueChanged,
                Runnable onSave,
                String translationKey) {
            // The starting value is clamped before it is scaled, so a stored 150 starts the slider
            // at 1.0 and a negative value starts it at 0.
            super(x, y, width, height, Component.empty(), Mth.clamp(initialValue, 0, 100) / 100.0);
            this.onValueChanged = onValueChanged;
            this.onSave = onSave;
            this.translationKey = translationKey;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(translationKey, percentageValue()));
        }

        @Override
        protected void applyValue() {
            onValueChanged.accept(percentageValue());
            onSave.run();
        }

        /**
         * Example: position 0.257 gives 25.7, which rounds to 26.
         */
        private int percentageValue() {
            return Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
        }
    }

    /**
     * The layout for one size and scroll state, with panel positions already shifted by
     * scrollOffset; maxScroll is the largest allowed offset.
     */
    private record ScreenLayout(
            PanelLayout visuals,
            PanelLayout automation,
            PanelLayout storage,
            PanelLayout controls,
            int viewportTop,
            int viewportBottom,
            int maxScroll) {
    }

    /**
     * x and y are the panel's top-left corner in screen pixels, and contentY is where its first
     * widget goes.
     */
    private record PanelLayout(int x, int y, int width, int height, int contentY) {
        private int innerX() {
            return this.x + PANEL_INNER_PADDING;
        }

        private int innerWidth() {
            return this.width - PANEL_INNER_PADDING * 2;
        }

        private int bottom() {
            return this.y + this.height;
        }

        /**
         * A negative delta moves the panel up; x, width and height stay the same.
         */
        private PanelLayout shifted(int deltaY) {
            return new PanelLayout(this.x, this.y + deltaY, this.width, this.height, this.contentY + deltaY);
        }
    }
}
