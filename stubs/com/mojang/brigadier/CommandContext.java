// Stand-in for Brigadier's command context: the source and the parsed arguments.
package com.mojang.brigadier;

import java.util.Map;

public record CommandContext<S>(S getSource, Map<String, String> arguments) {}
