/*
 * Holds what an endpoint declared at setup: agent, player and audio format.
 */
package com.example.audiolink.voicechat;

public record IncomingAudioContext(
        String agentId,
        String playerName,
        String audioCodec,
        int sampleRate,
        int channels,
        int frameMillis
) {
}
