// Stand-in for Minecraft's CommandManager (intermediary class_2170): brigadier builder shortcuts for server commands.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** RegistrationEnvironment: which server kind the commands are registered for. */
    public enum class_5364 {
        /**
         * Only ALL exists here; the game also has DEDICATED and INTEGRATED.
         */
        field_25419("all");

        private final String name;

        class_5364(String name) { this.name = name; }
    }
}
