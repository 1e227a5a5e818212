package net.fabricmc.fabric.api.client.command.v2;

/**
 * Stand-in for Fabric API's client command source (not served on Maven Central); the mod reads
 * nothing from it.
 */
public final class FabricClientCommandSource {
}
