package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint (not served on Maven Central).
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
