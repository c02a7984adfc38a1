// Stand-in for Minecraft's command source: a player, or the server console when player is null.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public record CommandSourceStack(ServerPlayer player, int level) {
    public boolean m_6761_(int level) {
        return this.level >= level;
    }

    public Entity m_81373_() {
        return player;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        System.out.println(message.get().getString());
    }
}
