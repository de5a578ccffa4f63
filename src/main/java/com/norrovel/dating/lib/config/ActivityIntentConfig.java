package com.norrovel.dating.lib.config;

/**
 * Marks a screen that opens other screens with intents.
 */
public interface ActivityIntentConfig {
}
