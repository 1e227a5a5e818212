/*
 * Gives outside code a static way to drain the heard-audio snapshot from the shared service.
 */
package com.example.audiolink.api;

import com.example.audiolink.MainMod;

import java.util.Map;

public final class AudioTelemetryApi {
	private AudioTelemetryApi() {
	}

	public static Map<String, Object> drainHeardAudioSnapshot() {
		return MainMod.getService().drainHeardAudioSnapshot();
	}
}
