// Stand-in for Brigadier's parse results; command is null when the line is unknown or incomplete.
package com.mojang.brigadier;

import java.util.function.ToIntFunction;

public record ParseResults<S>(CommandContext<S> getContext, StringReader getReader, ToIntFunction<CommandContext<S>> command) {}
