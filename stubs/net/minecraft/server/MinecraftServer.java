// Stand-in for Minecraft's dedicated server: loads one mod, then takes console lines from standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.luckperms.api.LuckPermsProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Arguments: the @Mod class, then the ids of other mods to count as loaded. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.currentServer = server;
        Class<?> mod = Class.forName(args[0]);
        Set<String> mods = new HashSet<>(List.of(args).subList(1, args.length));
        mods.add(mod.getAnnotation(Mod.class).value());
        ModList.current = new ModList(mods);
        EventBus modBus = new EventBus();
        FMLJavaModLoadingContext.current = new FMLJavaModLoadingContext(modBus);
        MinecraftForge.EVENT_BUS = new EventBus();
        mod.getConstructor().newInstance();
        modBus.post(new FMLCommonSetupEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    private void console(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                // Each join makes a new random UUID, so a player who rejoins gets another id,
                // while Minecraft keeps one UUID per account.
                ServerPlayer player = new ServerPlayer(words[1], words.length > 2 && words[2].equals("op") ? 4 : 0, UUID.randomUUID());
                playerList.m_11314_().add(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "leave" -> {
                ServerPlayer player = online(words[1]);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                playerList.m_11314_().remove(player);
            }
            case "chat" -> MinecraftForge.EVENT_BUS.post(new ServerChatEvent(online(words[1]), words[2]));
            case "run" -> {
                ServerPlayer player = online(words[1]);
                perform(words[2], new CommandSourceStack(player, player.level()));
            }
            case "grant" -> LuckPermsProvider.grant(words[1], words[2]);
            default -> perform(line, new CommandSourceStack(null, 4));
        }
    }

    private ServerPlayer online(String name) {
        return Objects.requireNonNull(playerList.m_11255_(name), "No player online named " + name);
    }

    private void perform(String line, CommandSourceStack source) {
        ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
        // The event cannot be cancelled or change the parse here, and execute always follows,
        // whereas Forge skips a cancelled command and runs the parse results the event ends with.
        MinecraftForge.EVENT_BUS.post(new CommandEvent(parse));
        dispatcher.execute(parse);
    }
}
