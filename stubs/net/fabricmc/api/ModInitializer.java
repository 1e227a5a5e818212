package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's main entrypoint (not served on Maven Central).
 */
public interface ModInitializer {
    void onInitialize();
}
