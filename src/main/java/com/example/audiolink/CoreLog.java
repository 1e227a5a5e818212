/*
 * Holds the one shared Log4j logger the mod writes its messages to.
 */
package com.example.audiolink;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CoreLog {
	public static final Logger LOGGER = LogManager.getLogger("easy-llm-with-voice");

	private CoreLog() {
	}
}
