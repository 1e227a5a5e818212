package de.maxhenkel.voicechat.api;

/**
 * Stand-in for the voice chat mod's API handed to plugins (not served on Maven Central); the mod
 * calls nothing on it.
 */
public interface VoicechatApi {
}
