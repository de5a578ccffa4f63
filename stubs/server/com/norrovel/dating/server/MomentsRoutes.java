/*
 * Part of the app server stand-in (see ApiServer): moments and their notifications.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class MomentsRoutes {

    private MomentsRoutes() {
    }

    private static JSONObject find(ApiServer server, String table, String key, String value) {
        for (Object row : server.table(table)) {
            if (value.equals(((JSONObject) row).getString(key))) return (JSONObject) row;
        }
        throw new ApiServer.ApiError(404, "This is no longer available.");
    }

    /** A like, or with stored given a comment, as the app reads it. */
    private static JSONObject reaction(ApiServer server, JSONObject moment, String userId, JSONObject stored) {
        JSONObject answer = stored == null ? new JSONObject() : (JSONObject) stored.clone();
        answer.put("activity_id", moment.getString("activity_id"));
        answer.put("usr_id", userId);
        answer.put("username", server.userById(userId).getString("username"));
        return answer;
    }

    /** A moment as a row of a list: newest likes and comments first, at most limit comments. */
    private static JSONObject item(ApiServer server, JSONObject moment, String me, int limit) {
        JSONObject author = server.userById(moment.getString("usr_id"));
        JSONObject item = new JSONObject();
        for (String key : new String[]{"activity_id", "usr_id", "activity_desc", "picture"}) item.put(key, moment.get(key));
        item.put("username", author.getString("username"));
        item.put("gender", author.getString("gender"));
        JSONArray likes = moment.getJSONArray("likes"), comments = moment.getJSONArray("comments");
        JSONArray likeList = new JSONArray(), commentList = new JSONArray();
        for (int i = likes.size() - 1; i >= 0; i--) likeList.add(reaction(server, moment, likes.getString(i), null));
        for (int i = comments.size() - 1; i >= 0 && commentList.size() < limit; i--) {
            commentList.add(reaction(server, moment, comments.getJSONObject(i).getString("usr_id"), comments.getJSONObject(i)));
        }
        item.put("like_list", likeList);
        item.put("like_cnt", String.valueOf(likes.size()));
        item.put("liked", likes.contains(me) ? "1" : "0");
        item.put("comment_list", commentList);
        item.put("comment_cnt", String.valueOf(comments.size()));
        return item;
    }

    /** A profile's newest moment and the photos of its moments, newest first. */
    static void fill(ApiServer server, JSONObject profile, JSONObject user) {
        List<JSONObject> own = new ArrayList<>();
        for (Object row : server.table("moments")) {
            if (user.getString("usr_id").equals(((JSONObject) row).getString("usr_id"))) own.add((JSONObject) row);
        }
        own.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        JSONArray res = new JSONArray(), pictures = new JSONArray();
        if (!own.isEmpty()) res.add(item(server, own.get(0), user.getString("usr_id"), 0));
        for (JSONObject moment : own) {
            if (moment.getString("picture") == null) continue;
            pictures.add(new JSONObject().fluentPut("picture_id", moment.getString("activity_id")).fluentPut("picture", moment.getString("picture")));
        }
        profile.put("latest_activity", new JSONObject().fluentPut("page_record_count", res.size()).fluentPut("res", res));
        profile.put("latest_pictures", pictures);
    }

    static void register(final ApiServer server) {
        // A page of moments, newest first: one member's, or everyone's but those of members the user blocked.
        server.route("GET", "moments", request -> {
            String me = request.user().getString("usr_id");
            String profileId = request.param("profile_id", ""), types = request.param("type", ""), gender = request.param("gender", "");
            int ageMin = Integer.parseInt(request.param("age_min", "0")), ageMax = Integer.parseInt(request.param("age_max", "0"));
            int page = Integer.parseInt(request.param("page", "0")), pageSize = Integer.parseInt(request.param("offset", "8"));
            List<JSONObject> found = new ArrayList<>();
            for (Object row : server.table("moments")) {
                JSONObject moment = (JSONObject) row, author = server.userById(moment.getString("usr_id"));
                String id = author.getString("usr_id");
                int age = author.getIntValue("age");
                boolean blocked = server.table("blocks").stream().anyMatch(b -> me.equals(((JSONObject) b).getString("usr_id"))
                        && id.equals(((JSONObject) b).getString("blocked_id")));
                if ((profileId.isEmpty() ? blocked : !profileId.equals(id))
                        || (!types.isEmpty() && !Arrays.asList(types.split(",")).contains(moment.getString("type")))
                        || (!gender.isEmpty() && !gender.equals(author.getString("gender")))
                        || (ageMin > 0 && age < ageMin) || (ageMax > 0 && age > ageMax)) continue;
                found.add(moment);
            }
            found.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
            JSONArray res = new JSONArray();
            for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
                res.add(item(server, found.get(i), me, Integer.parseInt(request.param("comments_limit", "4"))));
            }
            JSONObject answer = new JSONObject();
            answer.put("page_record_count", res.size());
            answer.put("res", res);
            return answer;
        });
        server.route("POST", "moments/like", request -> {
            String me = request.user().getString("usr_id");
            JSONObject moment = find(server, "moments", "activity_id", request.param("activity_id"));
            if (moment.getJSONArray("likes").contains(me)) throw new ApiServer.ApiError(409, "You already like this moment.");
            moment.getJSONArray("likes").add(me);
            return reaction(server, moment, me, null);
        });
        server.route("POST", "moments/comment", request -> {
            String me = request.user().getString("usr_id");
            JSONObject moment = find(server, "moments", "activity_id", request.param("activity_id"));
            if (request.param("content", "").trim().isEmpty()) throw new ApiServer.ApiError(400, "Please write a comment.");
            JSONObject stored = new JSONObject();
            stored.put("comment_id", UUID.randomUUID().toString());
            stored.put("usr_id", me);
            stored.put("content", request.param("content").trim());
            moment.getJSONArray("comments").add(stored);
            return reaction(server, moment, me, stored);
        });
        server.route("POST", "moments/report", request -> {
            JSONObject report = new JSONObject();
            report.put("usr_id", request.user().getString("usr_id"));
            report.put("activity_id", find(server, "moments", "activity_id", request.param("activity_id")).getString("activity_id"));
            server.table("reports").add(report);
            return ApiServer.ok();
        });
        // Deletes one's own moment with its notifications.
        server.route("POST", "moments/delete", request -> {
            String id = request.param("activity_id");
            if (!request.user().getString("usr_id").equals(find(server, "moments", "activity_id", id).getString("usr_id"))) {
                throw new ApiServer.ApiError(403, "You can only delete your own moments.");
            }
            server.table("moments").removeIf(m -> id.equals(((JSONObject) m).getString("activity_id")));
            server.table("notifications").removeIf(n -> id.equals(((JSONObject) n).getString("activity_id")));
            return ApiServer.ok();
        });
        // The user's notifications, newest first; unsee_list holds those not fetched before.
        server.route("GET", "notifications", request -> {
            String me = request.user().getString("usr_id");
            JSONArray res = new JSONArray(), unseen = new JSONArray(), rows = server.table("notifications");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject notification = rows.getJSONObject(i);
                if (!me.equals(notification.getString("to_id"))) continue;
                JSONObject item = new JSONObject(), data = new JSONObject();
                for (String key : new String[]{"activity_id", "activity_comment_id"}) data.put(key, notification.get(key));
                data.put("activity_desc", find(server, "moments", "activity_id", notification.getString("activity_id")).get("activity_desc"));
                for (String key : new String[]{"notification_id", "usr_id", "content"}) item.put(key, notification.get(key));
                item.put("username", server.userById(notification.getString("usr_id")).getString("username"));
                item.put("activity_data", data);
                res.add(item);
                if (!notification.getBooleanValue("seen")) unseen.add(item);
                notification.put("seen", true);
            }
            JSONObject answer = new JSONObject();
            answer.put("unsee_list", unseen);
            answer.put("res", res);
            return answer;
        });
        server.route("POST", "notifications/remove", request -> {
            String me = request.user().getString("usr_id"), id = request.param("notification_id");
            if (!server.table("notifications").removeIf(n -> id.equals(((JSONObject) n).getString("notification_id"))
                    && me.equals(((JSONObject) n).getString("to_id")))) {
                throw new ApiServer.ApiError(404, "This notification is gone.");
            }
            return ApiServer.ok();
        });
    }
}
