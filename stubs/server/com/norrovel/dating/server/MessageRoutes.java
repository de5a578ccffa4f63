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
        registerChat(server);
    }

    /** Whether the table has the row {usr_id: me, key: other}. */
    private static boolean has(ApiServer server, String table, String key, String me, String other) {
        for (Object row : server.table(table)) {
            if (me.equals(((JSONObject) row).getString("usr_id")) && other.equals(((JSONObject) row).getString(key))) return true;
        }
        return false;
    }

    private static JSONObject pair(ApiServer.Request request, String key) {
        return new JSONObject().fluentPut("usr_id", request.user().getString("usr_id")).fluentPut(key, request.param("usr_id"));
    }

    /** The one-to-one chat: the other member's state, blocks, shared private photos, reports, images. */
    private static void registerChat(final ApiServer server) {
        // A member gone from the server answers error number 125.
        server.route("GET", "message/user_info", request -> {
            String me = request.user().getString("usr_id");
            String id = request.param("usr_id");
            JSONObject other;
            try {
                other = server.userById(id);
            } catch (ApiServer.ApiError e) {
                return new JSONObject().fluentPut("errno", "125");
            }
            JSONObject info = new JSONObject();
            info.put("errno", "0");
            info.put("isOpenProfile", other.getBooleanValue("hide_to_all") ? "0" : "1");
            info.put("isWinked", "0");
            // A standard member may reply to a gold one.
            info.put("can_reply", "0".equals(other.getString("is_guest")) ? 1 : 0);
            info.put("block_by_me", has(server, "blocks", "blocked_id", me, id) ? "1" : "0");
            info.put("user_can_access_my_private_ablum", has(server, "shares", "shared_id", me, id) ? 1 : 0);
            info.put("picture", new JSONObject().fluentPut("icon", other.getString("photo")));
            return info;
        });
        server.route("POST", "block/add", request -> {
            JSONObject block = pair(request, "blocked_id");
            server.userById(block.getString("blocked_id"));
            if (!server.table("blocks").contains(block)) server.table("blocks").add(block);
            return ApiServer.ok();
        });
        server.route("POST", "private_photos/share", request -> {
            JSONObject share = pair(request, "shared_id");
            if (!server.table("shares").contains(share)) server.table("shares").add(share);
            return ApiServer.ok();
        });
        server.route("POST", "private_photos/unshare", request -> {
            server.table("shares").remove(pair(request, "shared_id"));
            return ApiServer.ok();
        });
        server.route("POST", "report", request -> {
            JSONObject report = pair(request, "reported_id");
            report.put("reason", request.param("reason"));
            report.put("activity_id", request.param("activity_id", ""));
            server.table("reports").add(report);
            return ApiServer.ok();
        });
        server.route("POST", "message/image", request -> {
            byte[] image = request.files.get("image");
            request.user();
            if (image == null || image.length == 0) throw new ApiServer.ApiError(400, "Please add an image.");
            return new JSONObject().fluentPut("picture", server.store(image));
        });
    }
}
