/*
 * Part of the app server stand-in (see ApiServer): profiles: verification uploads and questions.
 */
package com.norrovel.dating.server;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(final ApiServer server) {
    }
}
