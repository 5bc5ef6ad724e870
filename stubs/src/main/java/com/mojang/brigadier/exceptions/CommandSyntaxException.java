// Stand-in for Brigadier (FenviVia's stand-in game, not the real library): a command that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String messageKey;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String messageKey, String input, int cursor) {
        super(messageKey + " at " + cursor + ": " + input);
        this.messageKey = messageKey;
        this.input = input;
        this.cursor = cursor;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
