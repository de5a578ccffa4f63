/*
 * Part of the app server stand-in (see ApiServer): purchase confirmation.
 */
package com.norrovel.dating.server;

final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(final ApiServer server) {
    }
}
