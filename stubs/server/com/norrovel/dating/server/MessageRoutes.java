/*
 * Part of the app server stand-in (see ApiServer): the chat screens' member look-ups, blocks and shares.
 */
package com.norrovel.dating.server;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(final ApiServer server) {
    }
}
