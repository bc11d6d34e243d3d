// Stand-in for Brigadier's DoubleArgumentType: a decimal argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) {
        this.min = min;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    /**
     * Parses a whole word String, unlike Brigadier, whose parse reads the number from a
     * StringReader.
     */
    @Override
    public Double parse(String word) throws CommandSyntaxException {
        // Only plain decimal notation, as typed in chat.
        if (!word.matches("-?[0-9]*\\.?[0-9]+|-?[0-9]+\\.")) throw new CommandSyntaxException("Invalid double '" + word + "'");
        double v = Double.parseDouble(word);
        if (v < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + v);
        return v;
    }
}
