// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the game's own key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    /**
     * Only the attack mapping; Minecraft's Options holds many more.
     */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);

    public Options() {
        KeyMapping.register(keyAttack);
    }
}
