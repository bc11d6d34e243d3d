// Stand-in for Brigadier's CommandSyntaxException: unknown or bad command input, with a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain message; Brigadier's takes an exception type and a Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
