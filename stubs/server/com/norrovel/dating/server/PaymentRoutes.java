/*
 * Part of the app server stand-in (see ApiServer): purchase confirmation.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.InAppBillingService;

final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(final ApiServer server) {
        // A purchase makes its buyer gold only when Play's billing recorded it as paid.
        server.route("POST", "payment/confirm", request -> {
            JSONObject me = request.user();
            if (!InAppBillingService.isPaid(request.param("token"), request.param("sku"))) {
                throw new ApiServer.ApiError(402, "This purchase was not paid.");
            }
            me.put("is_guest", "0");
            return ApiServer.ok();
        });
    }
}
