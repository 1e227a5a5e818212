package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/**
 * Stand-in for Minecraft's server player (not served on Maven Central): a profile, a permission
 * level, the world it is in (any object, compared by identity) and a position.
 */
public class class_3222 {
    private final GameProfile profile;
    private final int permissionLevel;
    private final Object world;
    private final double x;
    private final double y;
    private final double z;

    public class_3222(GameProfile profile, int permissionLevel, Object world, double x, double y, double z) {
        this.profile = profile;
        this.permissionLevel = permissionLevel;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public Object method_37908() {
        return world;
    }

    public double method_5858(class_3222 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
