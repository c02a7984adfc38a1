// Stand-in for Forge's main class: the game event bus, new with each server.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    public static EventBus EVENT_BUS;
}
