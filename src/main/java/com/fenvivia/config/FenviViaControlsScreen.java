/*
 * Screen that shows wrapped, translated control hints built from the current key binding labels,
 * with a back button that returns to the screen it was opened from. init fetches the config and
 * adds the button. Each render pass redraws all text through renderWrapped, which returns the next
 * y position so the paragraphs stack downward.
 */
package com.fenvivia.config;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.input.FenviViaKeyBindings;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class FenviViaControlsScreen extends Screen {
    private final Screen parent;
    private FenviViaConfig config;

    public FenviViaControlsScreen(Screen parent) {
        super(Component.translatable("fenvivia.settings.controls"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        FenviViaClient fenviVia = FenviViaClient.getInstance();
        // Falls back to a fresh default config when the client singleton is missing.
        this.config = fenviVia == null ? new FenviViaConfig() : fenviVia.getConfig();
        // The back button is centered, 200 wide and 28 px above the bottom edge, and it goes
        // through onClose just as Escape does.
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(width / 2 - 100, height - 28, 200, 20)
                .build());
    }

    @Override
    public void onClose() {
        // Guards against an unset client reference; parent may be null and is handed to the compat
        // helper unchanged.
        if (minecraft != null) {
            MinecraftCompat.setScreen(minecraft, parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        this.extractTransparentBackground(graphics);
        graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);

        // Column width is the window width minus 48, held between 180 and 320, and centered. A
        // width of 400 gives 320 at left 40; a width of 200 gives 180 at left 10.
        int contentWidth = Math.min(320, Math.max(180, width - 48));
        int left = (width - contentWidth) / 2;
        int y = 52;
        y = renderWrapped(graphics, Component.translatable("fenvivia.settings.controls_intro"), left, y, contentWidth, 0xFFD7DCE5, 10, 6);

        Component modifier = FenviViaKeyBindings.modifierLabel();
        y = renderWrapped(graphics, Component.translatable("fenvivia.tooltip.control_right_click", modifier), left, y, contentWidth, 0xFFF5F7FA, 10, 4);
        y = renderWrapped(graphics, Component.translatable("fenvivia.tooltip.control_scroll", modifier), left, y, contentWidth, 0xFFF5F7FA, 10, 4);
        y = renderWrapped(graphics, Component.translatable("fenvivia.tooltip.control_middle_click", modifier), left, y, contentWidth, 0xFFF5F7FA, 10, 4);
        y = renderWrapped(graphics, Component.translatable("fenvivia.tooltip.control_sort", FenviViaKeyBindings.sortLabel()), left, y, contentWidth, 0xFFF5F7FA, 10, 8);
        y = renderWrapped(graphics, Component.translatable("fenvivia.tooltip.control_toggle_tool_switch", FenviViaKeyBindings.toggleToolSwitchLabel()), left, y, contentWidth, 0xFFF5F7FA, 10, 8);
        renderWrapped(graphics, Component.translatable("fenvivia.settings.controls_hint"), left, y, contentWidth, 0xFFA9B3C6, 10, 0);

        // The base render runs after the text, so whatever it draws, such as the back button,
        // lands on top.
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
    }

    /**
     * Splits the text to the given width, draws each line without shadow lineHeight apart, and
     * returns the y below the last line plus paragraphSpacing. For example, 3 lines from y 52 with
     * height 10 and spacing 6 return 88.
     */
    private int renderWrapped(GuiGraphicsExtractor graphics, Component text, int left, int y, int width, int color, int lineHeight, int paragraphSpacing) {
        List<FormattedCharSequence> lines = font.split(text, width);
        int lineY = y;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, left, lineY, color, false);
            lineY += lineHeight;
        }
        return lineY + paragraphSpacing;
    }
}
