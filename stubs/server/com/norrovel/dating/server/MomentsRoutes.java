/*
 * Part of the app server stand-in (see ApiServer): moments and their notifications.
 */
package com.norrovel.dating.server;

final class MomentsRoutes {

    private MomentsRoutes() {
    }

    static void register(final ApiServer server) {
    }
}
