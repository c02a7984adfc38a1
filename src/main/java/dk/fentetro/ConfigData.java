/*
 * Settings loaded from and saved to JSON by Gson, choosing whose chat and commands get logged.
 */
package dk.fentetro;

import java.util.ArrayList;
import java.util.List;

public class ConfigData {
    public boolean allplayerlogged = false;
    public List<String> loggedNicks = new ArrayList<>();
    public List<String> loggedPerms = new ArrayList<>();
    public boolean logOP = false;
}
