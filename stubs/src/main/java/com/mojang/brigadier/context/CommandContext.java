// Stand-in for Brigadier (FenviVia's stand-in game, not the real library): the context a command runs in.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
