/*
 * Keeps a set of friend names, loaded from a text file in the working directory when the class
 * initializes and written back by stopping. On the client, createKey must run before tick, because
 * tick reads the stored key. The key or a pause-screen button prints the list to chat, tagging
 * names seen in join messages as online. On the server, listed players are greeted on joining, and
 * the friend command toggles a name, gated by hostPermission, which must be set before
 * registerHostCommands runs.
 */
package dev.ralvoza.jacefriends;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;

/**
 * The friends list, saved in jacefriends.txt, with the handlers the loader's entry point calls.
 */
public class JaceFriends {
    private static final Path FILE = Path.of("jacefriends.txt");
    // Also used on the integrated server's thread.
    private static final Set<String> FRIENDS = new ConcurrentSkipListSet<>();
    /**
     * Changed only by onGameMessage, from chat text, so entries persist until a matching leave
     * line arrives.
     */
    private static final Set<String> ONLINE = new HashSet<>();
    static Predicate<CommandSourceStack> hostPermission;
    private static KeyMapping key;

    static {
        try {
            // A missing file leaves the list empty; a read error fails class initialization.
            if (Files.exists(FILE)) FRIENDS.addAll(Files.readAllLines(FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static KeyMapping createKey() {
        // Keeping the mapping lets tick poll it; calling tick first would throw
        // NullPointerException.
        return key = new KeyMapping("key.jacefriends.friends", GLFW.GLFW_KEY_J, KeyMapping.Category.MULTIPLAYER);
    }

    static void tick(Minecraft mc) {
        while (key.consumeClick()) showList(mc);
    }

    private static void showList(Minecraft mc) {
        List<String> names = FRIENDS.stream().map(f -> ONLINE.contains(f) ? f + " (online)" : f).toList();
        mc.gui.getChat().addMessage(Component.literal("Friends: " + String.join(", ", names)));
    }

    static void onGameMessage(Component message) {
        String text = message.getString();
        // The suffix lengths are 16 and 14, so "Steve joined the game" (21 characters) yields
        // substring(0, 5), "Steve".
        if (text.endsWith(" joined the game")) ONLINE.add(text.substring(0, text.length() - 16));
        else if (text.endsWith(" left the game")) ONLINE.remove(text.substring(0, text.length() - 14));
    }

    static List<Button> screenButtons(Screen screen, int w, int h) {
        // Other screens get an empty list; on the pause screen the 100-pixel button sits centered,
        // 30 pixels above the bottom.
        return screen instanceof PauseScreen ? List.of(Button.builder(Component.literal("Friends"),
                b -> showList(Minecraft.getInstance())).bounds(w / 2 - 50, h - 30, 100, 20).build()) : List.of();
    }

    static void onPlayerJoin(ServerPlayer player) {
        // Matching is exact and case-sensitive.
        if (FRIENDS.contains(player.getScoreboardName())) player.sendSystemMessage(Component.literal("Welcome, friend!"));
    }

    static void stopping() {
        try {
            // Overwrites the file with one name per line, in the set's sorted order.
            Files.write(FILE, FRIENDS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection env) {
        if (!env.includeIntegrated) return;
        dispatcher.register(Commands.literal("friend").requires(hostPermission)
                .then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    // Toggles: for a new name add returns true; for a listed name add is false,
                    // remove is true, so added is false.
                    boolean added = FRIENDS.add(name) || !FRIENDS.remove(name);
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            name + (added ? " is now a friend" : " is no longer a friend")), false);
                    return 1;
                })));
    }
}
