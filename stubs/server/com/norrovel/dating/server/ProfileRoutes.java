/*
 * Part of the app server stand-in (see ApiServer): profiles: verification uploads and questions.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(final ApiServer server) {
        // Keeps the photo among the user's pictures and shows it as the user's newest moment.
        server.route("POST", "photo/upload", request -> {
            JSONObject me = request.user();
            byte[] photo = request.files.get("photo");
            if (photo == null) throw new ApiServer.ApiError(400, "Missing photo");
            JSONObject picture = new JSONObject();
            picture.put("picture_id", UUID.randomUUID().toString());
            picture.put("picture", server.store(photo));
            picture.put("type", request.param("type"));
            if (me.getJSONArray("pictures") == null) me.put("pictures", new JSONArray());
            me.getJSONArray("pictures").add(picture);
            JSONObject moment = new JSONObject();
            moment.put("activity_id", picture.getString("picture_id"));
            moment.put("usr_id", me.getString("usr_id"));
            moment.put("type", "2");
            moment.put("activity_desc", request.param("about", ""));
            moment.put("picture", picture.getString("picture"));
            moment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            moment.put("likes", new JSONArray());
            moment.put("comments", new JSONArray());
            server.table("moments").add(moment);
            JSONObject answer = new JSONObject();
            answer.put("picture", picture);
            return answer;
        });
    }
}
