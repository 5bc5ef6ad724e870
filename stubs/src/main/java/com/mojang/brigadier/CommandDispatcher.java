// Stand-in for Brigadier (FenviVia's stand-in game, not the real library): literal command trees and
// their dispatch.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Registering the same literal again replaces the tree here, where Brigadier merges the
        // new children in.
        roots.put(command.getLiteral(), command);
    }

    /** Runs a typed command without its slash; an unknown word is a syntax error at its position. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        if (node == null) {
            throw new CommandSyntaxException("command.unknown.command", input, 0);
        }
        int cursor = words[0].length();
        for (int index = 1; index < words.length; index++) {
            LiteralArgumentBuilder<S> child = node.getChild(words[index]);
            if (child == null) {
                throw new CommandSyntaxException("command.unknown.argument", input, input.indexOf(words[index], cursor));
            }
            cursor = input.indexOf(words[index], cursor) + words[index].length();
            node = child;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("command.unknown.command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
