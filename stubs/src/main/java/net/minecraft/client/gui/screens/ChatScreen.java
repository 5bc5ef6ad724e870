// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the chat line being typed.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.literal("Chat"));
    }
}
