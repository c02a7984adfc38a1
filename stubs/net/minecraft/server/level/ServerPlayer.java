// Stand-in for Minecraft's server-side player: a name, an operator level and a UUID.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public record ServerPlayer(String name, int level, UUID m_20148_) implements Entity {
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public boolean m_20310_(int level) {
        return this.level >= level;
    }
}
