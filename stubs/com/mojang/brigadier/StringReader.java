// Stand-in for Brigadier's string reader: the whole line as typed.
package com.mojang.brigadier;

public record StringReader(String getString) {}
