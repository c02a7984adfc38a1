// Stand-in for Forge's event posted before a command runs.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;

public record CommandEvent(ParseResults<CommandSourceStack> getParseResults) {}
