/*
 * Records the chat lines and commands of selected players into per-player session files, driven by
 * Forge server events. Before the server starts, the config folders are created and the JSON
 * settings are loaded into config. On each login, shouldLog decides whether to open a
 * PlayerLogger, which is stored in activeLoggers. Chat and command events are written only for
 * players with an entry there, and logout removes and closes that entry. The /ppl command can
 * reload the settings or add a nick or permission; it saves the file and starts or stops loggers
 * for online players to match.
 */
package dk.fentetro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(pplmain.MODID)
public class pplmain {
    public static final String MODID = "ppl";
    private static final Logger LOGGER = LogUtils.getLogger();
    private File configDir;
    private File logsDir;
    private File configFile;
    private ConfigData config;
    /**
     * Holds one open logger per recorded player, keyed by the UUID from m_20148_. A missing key
     * means that player's chat and commands are not written.
     */
    private final Map<UUID, PlayerLogger> activeLoggers = new HashMap<>();
    /**
     * Set once during common setup. While it is false, shouldLog never looks at
     * config.loggedPerms.
     */
    private boolean hasLuckPerms = false;
    /**
     * Pretty printing keeps config.json indented across every save.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public pplmain() {
        // Mod-bus listeners and Forge-bus @SubscribeEvent methods are registered separately;
        // without the second call, none of the server events below would fire.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        hasLuckPerms = ModList.get().isLoaded("luckperms");
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // The paths are relative to the working directory, giving config/ppl/config.json and
        // config/ppl/logs. loadConfig must run before any login, because shouldLog reads config.
        configDir = new File("config/ppl");
        configDir.mkdirs();
        logsDir = new File(configDir, "logs");
        logsDir.mkdirs();
        configFile = new File(configDir, "config.json");
        loadConfig();
        LOGGER.info("PowerfulPlayerLog initialized.");
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (shouldLog(player)) {
                startLogging(player);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // This is called for every departing player; stopLogging ignores keys that have no
            // logger.
            stopLogging(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        PlayerLogger logger = activeLoggers.get(player.m_20148_());
        if (logger != null) {
            try {
                // The raw text is written, not the formatted message. A write failure is only
                // reported, and the chat itself goes ahead.
                logger.log("chat", event.getRawText());
            } catch (IOException e) {
                LOGGER.error("Failed to log chat for " + player.m_7755_().getString(), e);
            }
        }
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Sources not backed by a ServerPlayer, such as the console, are skipped. For players, the
        // whole input string from the parse reader is logged, arguments included.
        if (source.m_81373_() instanceof ServerPlayer player) {
            String command = event.getParseResults().getReader().getString();
            PlayerLogger logger = activeLoggers.get(player.m_20148_());
            if (logger != null) {
                try {
                    logger.log("command", command);
                } catch (IOException e) {
                    LOGGER.error("Failed to log command for " + player.m_7755_().getString(), e);
                }
            }
        }
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("ppl")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload")
                    .executes(ctx -> {
                        reload(ctx.getSource());
                        return 1;
                    }))
                .then(Commands.m_82127_("nick")
                    .then(Commands.m_82129_("nick", StringArgumentType.string())
                        .executes(ctx -> {
                            addNick(ctx.getSource(), StringArgumentType.getString(ctx, "nick"));
                            return 1;
                        })))
                .then(Commands.m_82127_("perm")
                    .then(Commands.m_82129_("perm", StringArgumentType.string())
                        .executes(ctx -> {
                            addPerm(ctx.getSource(), StringArgumentType.getString(ctx, "perm"));
                            return 1;
                        })))
        );
    }

    private void loadConfig() {
        // A missing file is replaced by defaults and written out at once. An empty file makes
        // fromJson return null, and a malformed one throws. Both cases fall back to defaults
        // without overwriting the file.
        if (!configFile.exists()) {
            config = new ConfigData();
            saveConfig();
        } else {
            try (FileReader reader = new FileReader(configFile)) {
                config = gson.fromJson(reader, ConfigData.class);
                if (config == null) config = new ConfigData();
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Failed to load config, using default.", e);
                config = new ConfigData();
            }
        }
    }

    private void saveConfig() {
        // FileWriter truncates the file first, so the JSON written here replaces the whole
        // previous contents.
        try (FileWriter writer = new FileWriter(configFile)) {
            gson.toJson(config, writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save config.", e);
        }
    }

    private boolean shouldLog(ServerPlayer player) {
        // The checks return on the first match: the global flag, then an exact, case-sensitive
        // nick match, then m_20310_(4) when logOP is set, then each listed permission.
        if (config.allplayerlogged) return true;
        String name = player.m_7755_().getString();
        if (config.loggedNicks.contains(name)) return true;
        if (config.logOP && player.m_20310_(4)) return true;
        if (hasLuckPerms) {
            try {
                // LuckPerms is queried through reflection
                Class<?> lpProviderClass = Class.forName("net.luckperms.api.LuckPermsProvider");
                // Every step is looked up by name at runtime. Any failure, from a missing class to
                // a changed signature, lands in the catch below and counts as no match instead of
                // propagating.
                Object api = lpProviderClass.getMethod("get").invoke(null);
                Object playerAdapter = api.getClass().getMethod("getPlayerAdapter", Class.class).invoke(api, ServerPlayer.class);
                Object user = playerAdapter.getClass().getMethod("getUser", ServerPlayer.class).invoke(playerAdapter, player);
                Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
                Object permData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
                for (String perm : config.loggedPerms) {
                    Object tristate = permData.getClass().getMethod("getPermissionValue", String.class).invoke(permData, perm);
                    // The first permission whose tristate converts to true ends the check. An
                    // empty loggedPerms list never matches.
                    boolean has = (Boolean) tristate.getClass().getMethod("asBoolean").invoke(tristate);
                    if (has) return true;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to check LuckPerms permissions.", e);
            }
        }
        return false;
    }

    private void startLogging(ServerPlayer player) {
        String name = player.m_7755_().getString();
        File playerDir = new File(logsDir, name);
        playerDir.mkdirs();
        LocalDate now = LocalDate.now();
        // The date comes from the system default time zone and uses underscores, so file names
        // avoid slashes.
        String dateStr = now.format(DateTimeFormatter.ofPattern("yyyy_MM_dd"));
        // Each session gets a new file named date#n.log, where n is one above the highest number
        // used that day. For example, with date#1.log and date#3.log present, session ends at 4.
        // With no files for that date, it stays 1.
        int session = 1;
        // listFiles returns null if the folder cannot be read. In that case, numbering starts from
        // 1.
        File[] files = playerDir.listFiles();
        if (files != null) {
            for (File f : files) {
                String fname = f.getName();
                if (fname.startsWith(dateStr + "#") && fname.endsWith(".log")) {
                    // This strips the date, the '#' and the four-character '.log' suffix. A
                    // leftover that is not a number is ignored by the catch.
                    String numStr = fname.substring(dateStr.length() + 1, fname.length() - 4);
                    try {
                        int n = Integer.parseInt(numStr);
                        if (n >= session) session = n + 1;
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        String fileName = dateStr + "#" + session + ".log";
        File logFile = new File(playerDir, fileName);
        try {
            // If the PlayerLogger constructor throws, no entry is added, and the player stays
            // unlogged until the next login or reload.
            PlayerLogger logger = new PlayerLogger(logFile);
            activeLoggers.put(player.m_20148_(), logger);
        } catch (IOException e) {
            LOGGER.error("Failed to start logging for " + name, e);
        }
    }

    private void stopLogging(UUID uuid) {
        // remove both detaches and returns the logger, so a second call for the same key finds
        // nothing and does nothing.
        PlayerLogger logger = activeLoggers.remove(uuid);
        if (logger != null) {
            try {
                logger.close();
            } catch (IOException e) {
                LOGGER.error("Failed to close logger for UUID " + uuid, e);
            }
        }
    }

    private void reload(CommandSourceStack source) {
        // The loop runs over a copy because stopLogging removes entries, and iterating over the
        // live key set while removing would throw.
        for (UUID uuid : new HashMap<>(activeLoggers).keySet()) {
            stopLogging(uuid);
        }
        // Every logger is closed before reloading. Players who still match then start a fresh
        // session file, not their old one.
        loadConfig();
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (shouldLog(player)) {
                startLogging(player);
            }
        }
        source.m_288197_(() -> Component.m_237113_("PowerfulPlayerLog reloaded."), true);
    }

    private void addNick(CommandSourceStack source, String nick) {
        // Nicks are compared exactly. A repeat only reports that it is already present and saves
        // nothing.
        if (!config.loggedNicks.contains(nick)) {
            config.loggedNicks.add(nick);
            saveConfig();
            source.m_288197_(() -> Component.m_237113_("Added nick " + nick + " to logging."), true);
            ServerPlayer target = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(nick);
            // Logging starts at once only if m_11255_ finds an online player for the nick who is
            // not already recorded. Otherwise, the nick takes effect at their next login.
            if (target != null && shouldLog(target) && !activeLoggers.containsKey(target.m_20148_())) {
                startLogging(target);
            }
        } else {
            source.m_288197_(() -> Component.m_237113_("Nick " + nick + " already in list."), true);
        }
    }

    private void addPerm(CommandSourceStack source, String perm) {
        if (!config.loggedPerms.contains(perm)) {
            config.loggedPerms.add(perm);
            saveConfig();
            source.m_288197_(() -> Component.m_237113_("Added perm " + perm + " to logging."), true);
            // Unlike addNick, every online player is re-evaluated here. Matching players without a
            // logger are started. Players matching no rule have any logger closed, which does
            // nothing for players who have none.
            for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                if (shouldLog(player)) {
                    if (!activeLoggers.containsKey(player.m_20148_())) {
                        startLogging(player);
                    }
                } else {
                    stopLogging(player.m_20148_());
                }
            }
        } else {
            source.m_288197_(() -> Component.m_237113_("Perm " + perm + " already in list."), true);
        }
    }
}
