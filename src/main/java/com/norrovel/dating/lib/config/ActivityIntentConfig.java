package com.norrovel.dating.lib.config;

/**
 * Marks the screens that open activities with intents.
 */
public interface ActivityIntentConfig {
}
