/*
 * Part of the app server stand-in (see ApiServer): the chat screens' member look-ups, blocks and shares.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(final ApiServer server) {
        server.route("GET", "profile/by_name", request -> {
            request.user();
            return SettingsRoutes.profile(server.userByName(request.param("username")));
        });
        // Members gone from the server are left out.
        server.route("GET", "profiles/by_names", request -> {
            request.user();
            JSONArray data = new JSONArray();
            for (String name : request.param("usernames").split(",")) {
                for (Object user : server.table("users")) {
                    if (!name.equals(((JSONObject) user).getString("username"))) continue;
                    JSONObject item = SettingsRoutes.item((JSONObject) user);
                    String photo = ((JSONObject) user).getString("photo");
                    if (photo != null) item.put("picture", new JSONObject().fluentPut("picture", photo));
                    data.add(item);
                }
            }
            return SettingsRoutes.list(data);
        });
    }
}
