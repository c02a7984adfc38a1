// Stand-in for Forge's player events: log in and log out.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;

public class PlayerEvent {
    public record PlayerLoggedInEvent(Entity getEntity) {}

    public record PlayerLoggedOutEvent(Entity getEntity) {}
}
