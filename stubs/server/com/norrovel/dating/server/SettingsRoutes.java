/*
 * Part of the app server stand-in (see ApiServer): sign-in, profiles and the settings pages.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class SettingsRoutes {

    private SettingsRoutes() {
    }

    /** A member's profile as the app reads it. */
    static JSONObject profile(JSONObject user) {
        JSONObject account = new JSONObject();
        for (String key : new String[]{"usr_id", "username", "gender", "age", "country_name", "state_name", "city"}) {
            account.put(key, user.get(key));
        }
        JSONObject status = new JSONObject();
        status.put("is_guest", user.getString("is_guest"));
        status.put("golden", "0".equals(user.getString("is_guest")));
        JSONObject profile = new JSONObject();
        profile.put("account", account);
        profile.put("status", status);
        ProfileRoutes.fill(profile, user);
        return profile;
    }

    /** A member as a row of a list. */
    static JSONObject item(JSONObject user) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"usr_id", "username", "gender", "age", "city"}) item.put(key, user.get(key));
        return item;
    }

    static JSONObject list(JSONArray data) {
        JSONObject list = new JSONObject();
        list.put("data", data);
        return list;
    }

    static void register(final ApiServer server) {
        server.route("POST", "login", request -> {
            JSONObject user;
            try {
                user = server.userByName(request.param("username"));
            } catch (ApiServer.ApiError e) {
                throw new ApiServer.ApiError(403, "Wrong username or password.");
            }
            if (!user.getString("password").equals(request.param("password"))) {
                throw new ApiServer.ApiError(403, "Wrong username or password.");
            }
            JSONObject answer = item(user);
            answer.put("token", server.signIn(user));
            answer.put("is_guest", user.getIntValue("is_guest"));
            answer.put("complete_profile_info", profile(user));
            return answer;
        });
        server.route("GET", "profile", request -> {
            request.user();
            return profile(server.userById(request.param("usr_id")));
        });
        server.route("GET", "block/list", request -> {
            String me = request.user().getString("usr_id");
            JSONArray data = new JSONArray();
            for (Object block : server.table("blocks")) {
                JSONObject row = (JSONObject) block;
                if (me.equals(row.getString("usr_id"))) data.add(item(server.userById(row.getString("blocked_id"))));
            }
            return list(data);
        });
        server.route("POST", "block/remove", request -> {
            String me = request.user().getString("usr_id");
            String other = request.param("usr_id");
            server.table("blocks").removeIf(block -> me.equals(((JSONObject) block).getString("usr_id"))
                    && other.equals(((JSONObject) block).getString("blocked_id")));
            return ApiServer.ok();
        });
        server.route("POST", "settings/privacy", request -> {
            JSONObject me = request.user();
            me.put("hide_to_all", Boolean.parseBoolean(request.param("hide_to_all")));
            me.put("show_to_favorite_only", Boolean.parseBoolean(request.param("show_to_favorite_only")));
            return ApiServer.ok();
        });
        server.route("POST", "account/email", request -> {
            JSONObject me = request.user();
            String email = request.param("email");
            if (!me.getString("password").equals(request.param("password"))) {
                throw new ApiServer.ApiError(403, "The password is wrong.");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiServer.ApiError(400, "This email is not valid.");
            me.put("email", email);
            return ApiServer.ok();
        });
        server.route("POST", "account/password", request -> {
            JSONObject me = request.user();
            if (!me.getString("password").equals(request.param("old_password"))) {
                throw new ApiServer.ApiError(403, "The current password is wrong.");
            }
            if (request.param("new_password").length() < 6) {
                throw new ApiServer.ApiError(400, "The new password needs at least 6 characters.");
            }
            me.put("password", request.param("new_password"));
            server.chatAccount(me.getString("username"), me.getString("password"));
            return ApiServer.ok();
        });
        server.route("POST", "account/username", request -> {
            JSONObject me = request.user();
            String username = request.param("username");
            for (Object other : server.table("users")) {
                if (username.equalsIgnoreCase(((JSONObject) other).getString("username"))) {
                    throw new ApiServer.ApiError(409, "This username is taken.");
                }
            }
            String old = me.getString("username");
            me.put("username", username);
            server.chatAccount(username, me.getString("password"));
            server.dropChatAccount(old);
            return ApiServer.ok();
        });
        server.route("GET", "account/connections", request -> {
            String me = request.user().getString("usr_id");
            JSONArray data = new JSONArray();
            for (Object pair : server.table("connections")) {
                JSONArray ids = (JSONArray) pair;
                if (ids.contains(me)) data.add(item(server.userById(me.equals(ids.getString(0)) ? ids.getString(1) : ids.getString(0))));
            }
            return list(data);
        });
        server.route("POST", "feedback", request -> {
            JSONObject feedback = new JSONObject();
            feedback.put("usr_id", request.user().getString("usr_id"));
            feedback.put("content", request.param("content"));
            server.table("feedback").add(feedback);
            return ApiServer.ok();
        });
        server.route("GET", "page/terms", request -> server.db.getJSONObject("pages").getString("terms"));
        server.route("GET", "page/privacy", request -> server.db.getJSONObject("pages").getString("privacy"));
    }
}
