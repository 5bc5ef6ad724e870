// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a menu's screen: its image centred,
// the slot under the mouse, and pickup clicks on slots. Implements the mod's accessor as Mixin would.
package net.minecraft.client.gui.screens.inventory;

import com.fenvivia.mixin.client.AbstractContainerScreenAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements AbstractContainerScreenAccessor {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            // The game counts one extra pixel on each side of a slot's 16 by 16 square and skips
            // inactive slots; this test uses the bare square, so a point one pixel outside a slot
            // finds no slot here.
            if (mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16 && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = slotAt(mouseX, mouseY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        hoveredSlot = slotAt(mouseX, mouseY);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
    }

    /** Left (0) and right (1) buttons pick up on the slot under the pointer; the middle does nothing. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null || event.button() == 2) {
            return false;
        }
        // Every slot click goes out as PICKUP here; the game sends a quick move when shift is held
        // and drops the carried stack on a click outside the image.
        minecraft.gameMode.handleContainerInput(menu.containerId, slot.index, event.button(), ContainerInput.PICKUP, minecraft.player);
        return true;
    }

    @Override
    public void removed() {
        if (minecraft.player != null && minecraft.player.containerMenu == menu) {
            minecraft.player.closeContainer();
        }
    }

    @Override
    public Slot fenvivia$getHoveredSlot() {
        return hoveredSlot;
    }

    @Override
    public int fenvivia$getLeftPos() {
        return leftPos;
    }

    @Override
    public int fenvivia$getTopPos() {
        return topPos;
    }

    @Override
    public int fenvivia$getImageWidth() {
        return imageWidth;
    }

    @Override
    public int fenvivia$getImageHeight() {
        return imageHeight;
    }
}
