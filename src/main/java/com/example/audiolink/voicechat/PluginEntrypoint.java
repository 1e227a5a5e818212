/*
 * Bridges the voice chat plugin API into the mod's shared service. registerEvents wires four
 * handlers. Microphone audio is forwarded with the sender's UUID, an optional player name, the
 * whisper flag and the Opus bytes. Entity sound packets go on only when their source is "plugin".
 * The server-side voice chat API is handed to the service when the voice chat server starts and
 * cleared when it stops.
 */
package com.example.audiolink.voicechat;

import com.example.audiolink.CoreLog;
import com.example.audiolink.MainMod;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EntitySoundPacketEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.UUID;

import net.minecraft.class_3222;

public final class PluginEntrypoint implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        // Identifier this plugin reports to the voice chat API through getPluginId.
        return "easyllmvoice";
    }

    @Override
    public void initialize(VoicechatApi api) {
        CoreLog.LOGGER.info("Easy LLM with Voice voicechat plugin initialized");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
        registration.registerEvent(EntitySoundPacketEvent.class, this::onEntitySoundPacket);
        // The service holds the server API only between these two events, so it must handle a null
        // API before start and after stop.
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> MainMod.getService().setVoicechatServerApi(event.getVoicechat()));
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> MainMod.getService().setVoicechatServerApi(null));
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        VoicechatConnection senderConnection = event.getSenderConnection();
        // Packets with no connection or no player are dropped here, before any UUID lookup could
        // fail on a null.
        if (senderConnection == null || senderConnection.getPlayer() == null) {
            return;
        }
        // A null UUID also drops the packet, so the service only ever receives packets keyed by a
        // non-null UUID.
        UUID uuid = senderConnection.getPlayer().getUuid();
        if (uuid == null) {
            return;
        }
        // The name stays null unless the sender's player is a server player; the UUID is still
        // forwarded.
        String playerName = null;
        if (senderConnection.getPlayer().getPlayer() instanceof class_3222 player) {
            playerName = player.method_7334().getName();
        }

        MicrophonePacket packet = event.getPacket();
        MainMod.getService().handleMicrophonePacket(
            uuid,
            playerName,
            packet.isWhispering(),
            packet.getOpusEncodedData()
        );
    }

    private void onEntitySoundPacket(EntitySoundPacketEvent event) {
        // Comparing from the literal side means a null source is simply skipped. Only the exact
        // string "plugin" reaches the service.
        if (!"plugin".equals(event.getSource())) {
            return;
        }
        MainMod.getService().handlePluginSoundPacket(event.getSenderConnection(), event.getPacket());
    }
}
