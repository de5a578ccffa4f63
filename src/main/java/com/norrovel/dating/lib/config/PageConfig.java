/*
 * Gives each settings page a distinct int id.
 */
package com.norrovel.dating.lib.config;

/**
 * Page ids of the settings screens.
 */
public interface PageConfig {
    int PAGE_OPTIONS = 257;
    int PAGE_NOTIFICATION = 258;
    int PAGE_BLOCK_LIST = 259;
    int PAGE_PRIVACY = 260;
    int PAGE_ABOUT = 261;
    int PAGE_PASSWORD = 262;
    int PAGE_EMAIL = 263;
    int PAGE_ACCOUNT = 264;
    int PAGE_CONNECTIONS = 265;
    /**
     * The ids skip values after 265 and before 531, so code must use these names rather than count
     * from the first id.
     */
    int PAGE_SERVICE_AGREEMENT = 272;
    int PAGE_PRIVACY_POLICY = 273;
    int PAGE_WEB = 274;
    int PAGE_USERNAME = 275;
    int PAGE_FEEDBACK = 276;
    int PAGE_CLOSE = 531;
}
