package de.maxhenkel.voicechat.api.events;

/**
 * Stand-in for the voice chat mod's server stopped event (not served on Maven Central).
 */
public class VoicechatServerStoppedEvent {
}
