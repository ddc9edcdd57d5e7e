/*
 * Connects the Fabric client loader to the static handlers in JaceFriends. At client start it
 * registers a key mapping, a per-tick callback, game-message and screen hooks, a player-join hook,
 * a shutdown hook and host commands, then calls FabricPermissions.register().
 */
package dev.ralvoza.jacefriends;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class JaceFriendsFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The key is created and registered during client initialisation, before any end-of-tick
        // callback runs.
        KeyMapping key = JaceFriends.createKey();
        KeyMappingHelper.registerKeyMapping(key);
        ClientTickEvents.END_CLIENT_TICK.register(JaceFriends::tick);

        // The overlay flag is dropped, so chat and action-bar game messages both go to
        // onGameMessage.
        ClientReceiveMessageEvents.GAME.register((Component message, boolean overlay) ->
                JaceFriends.onGameMessage(message));

        // This runs after every screen init, including re-inits such as a resize, so the buttons
        // are added again to the fresh widget list each time.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            for (var b : JaceFriends.screenButtons(screen, w, h)) {
                Screens.getWidgets(screen).add(b);
            }
        });

        // Only the joining player is passed on; the packet sender and server are ignored.
        ServerPlayConnectionEvents.JOIN.register((ServerGamePacketListenerImpl h, PacketSender s, MinecraftServer srv) ->
                JaceFriends.onPlayerJoin(h.player));

        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> JaceFriends.stopping());

        // The build context is unused; only the command selection is forwarded.
        CommandRegistrationCallback.EVENT.register((CommandDispatcher<CommandSourceStack> dispatcher,
                                                     CommandBuildContext ctx,
                                                     Commands.CommandSelection env) ->
                JaceFriends.registerHostCommands(dispatcher, env));

        FabricPermissions.register();
    }
}
