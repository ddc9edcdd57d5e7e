package dev.ralvoza.jacefriends;

import net.fabricmc.fabric.api.permission.v1.PermissionNode;
import net.fabricmc.fabric.api.permission.v1.PermissionPredicates;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionLevel;

/**
 * Puts the host commands behind Fabric's permission jacefriends:host, held by game masters by default.
 */
final class FabricPermissions {
    static void register() {
        JaceFriends.hostPermission = PermissionPredicates.require(
                PermissionNode.of(Identifier.fromNamespaceAndPath("jacefriends", "host")), PermissionLevel.GAMEMASTERS);
    }
}
