// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the player on this client.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    public final InventoryMenu inventoryMenu;
    public final ClientPacketListener connection = new ClientPacketListener();
    public AbstractContainerMenu containerMenu;
    public int tickCount;
    public int hurtTime;
    private final Minecraft client;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private final SimpleContainer enderChestInventory = new SimpleContainer(27);

    public LocalPlayer(Minecraft client, UUID uuid) {
        this.client = client;
        this.uuid = uuid;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public void sendSystemMessage(Component message) {
        client.chat(message);
    }

    public void sendOverlayMessage(Component message) {
        client.show("[actionbar] " + message.getString());
    }

    /** Back to the own menu; a stack still on the cursor goes back into the inventory. */
    public void closeContainer() {
        // Closing here sends nothing to the server and returns the carried stack itself; the
        // game's close also sends a container-close packet and closes the open screen.
        ItemStack carried = containerMenu.getCarried();
        containerMenu.setCarried(ItemStack.EMPTY);
        if (!carried.isEmpty() && !inventory.add(carried.copy())) {
            client.show("[drop] " + carried);
        }
        containerMenu = inventoryMenu;
    }

    public void tick() {
        tickCount++;
        if (hurtTime > 0) {
            hurtTime--;
        }
    }
}
