// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the item class the mod tests for.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
