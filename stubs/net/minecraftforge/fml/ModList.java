// Stand-in for FML's mod list: the ids of the mods that the server loaded.
package net.minecraftforge.fml;

import java.util.Set;

public record ModList(Set<String> ids) {
    public static ModList current;

    public static ModList get() {
        return current;
    }

    public boolean isLoaded(String id) {
        return ids.contains(id);
    }
}
