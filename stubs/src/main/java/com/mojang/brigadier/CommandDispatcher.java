// Stand-in for Brigadier's CommandDispatcher: holds command trees and parses and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Keeps and returns the builder itself; Brigadier builds a LiteralCommandNode and returns
     * that.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Words are separated by spaces; each must match a literal or parse as an argument the source may use. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Strips a leading slash, which Brigadier's dispatcher does not do; runs of spaces also
        // split words here, where Brigadier fails on anything but a single space.
        String line = input.startsWith("/") ? input.substring(1) : input;
        String[] words = line.trim().split(" +");
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        int pos = 0;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException bad = null;
            // The first usable child in registration order that takes the word wins; Brigadier
            // always prefers a matching literal over arguments.
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> lit) {
                    if (lit.getLiteral().equals(word)) { next = child; break; }
                } else if (child instanceof RequiredArgumentBuilder<?, ?> req) {
                    try {
                        args.put(req.getName(), req.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (bad == null) bad = e;
                    }
                }
            }
            if (next == null) {
                if (bad != null) throw new CommandSyntaxException(bad.getMessage() + " at position " + pos + ": " + line);
                throw new CommandSyntaxException("Unknown or incomplete command at position " + pos + ": " + line);
            }
            node = next;
            children = next.getArguments();
            pos += word.length() + 1;
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
