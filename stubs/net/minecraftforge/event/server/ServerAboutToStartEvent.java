// Stand-in for Forge's event posted as the server starts.
package net.minecraftforge.event.server;

public class ServerAboutToStartEvent {}
