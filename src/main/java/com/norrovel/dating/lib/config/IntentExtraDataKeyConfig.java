package com.norrovel.dating.lib.config;

/**
 * Keys of the extras that screens hand each other.
 */
public interface IntentExtraDataKeyConfig {
    String EXTRA_TARGET_PAGE = "extra_target_page";
}
