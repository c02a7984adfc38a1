// Stand-in for the LuckPerms API: a player holds the permissions that the console's grant gave.
package net.luckperms.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

public class LuckPermsProvider {
    private static final Map<String, Set<String>> GRANTED = new HashMap<>();

    public static void grant(String name, String permission) {
        GRANTED.computeIfAbsent(name, key -> new HashSet<>()).add(permission);
    }

    /**
     * Returns a new object on each call and never throws, where LuckPerms throws when its API is
     * not loaded.
     */
    public static LuckPerms get() {
        return new LuckPerms();
    }

    public static class LuckPerms {
        public PlayerAdapter getPlayerAdapter(Class<?> playerClass) {
            return new PlayerAdapter();
        }
    }

    public static class PlayerAdapter {
        public User getUser(ServerPlayer player) {
            return new User(GRANTED.getOrDefault(player.m_7755_().getString(), Set.of()));
        }
    }

    /** Also stands for the user's cached data and permission data. */
    public record User(Set<String> permissions) {
        public User getCachedData() {
            return this;
        }

        public User getPermissionData() {
            return this;
        }

        public Tristate getPermissionValue(String permission) {
            return permissions.contains(permission) ? Tristate.TRUE : Tristate.UNDEFINED;
        }
    }

    public enum Tristate {
        TRUE, UNDEFINED;

        public boolean asBoolean() {
            return this == TRUE;
        }
    }
}
