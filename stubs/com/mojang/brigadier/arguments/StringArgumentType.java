// Stand-in for Brigadier's string argument: one word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

public class StringArgumentType {
    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        // A missing name gives null here, where Brigadier throws.
        return context.arguments().get(name);
    }
}
