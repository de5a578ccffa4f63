/*
 * Part of the app server stand-in (see ApiServer): profiles: photo and verification uploads and
 * questions.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

final class ProfileRoutes {

    private static ApiServer server;

    private ProfileRoutes() {
    }

    private static JSONObject object(JSONObject user, String key) {
        JSONObject value = user.getJSONObject(key);
        if (value == null) user.put(key, value = new JSONObject());
        return value;
    }

    private static JSONArray array(JSONObject user, String key) {
        JSONArray value = user.getJSONArray(key);
        if (value == null) user.put(key, value = new JSONArray());
        return value;
    }

    /** "0" none, "2" in review, "1" verified. */
    private static JSONObject verifyStatus(JSONObject user) {
        JSONObject status = object(user, "verify_status");
        status.putIfAbsent("photo_verify", "0");
        status.putIfAbsent("income_verify", "0");
        return status;
    }

    /** The first question the member has not answered, or an empty one. */
    private static JSONObject next(JSONObject user) {
        for (Object question : server.table("questions")) {
            if (!object(user, "answers").containsKey(((JSONObject) question).getString("question_id"))) return (JSONObject) question;
        }
        return new JSONObject();
    }

    private static JSONArray answered(JSONObject user) {
        JSONArray answered = new JSONArray();
        for (Object question : server.table("questions")) {
            String answerId = object(user, "answers").getString(((JSONObject) question).getString("question_id"));
            if (answerId == null) continue;
            JSONObject copy = (JSONObject) ((JSONObject) question).clone();
            copy.put("selectedAnswerId", answerId);
            answered.add(copy);
        }
        return answered;
    }

    /** Adds the pictures by type, the verifications and the questions to a member's profile. */
    static void fill(JSONObject profile, JSONObject user) {
        JSONArray pictures = new JSONArray(), privates = new JSONArray(), extra = new JSONArray();
        for (Object picture : array(user, "pictures")) {
            String type = ((JSONObject) picture).getString("type");
            if ("1".equals(type) || "2".equals(type)) pictures.add(picture);
            else if ("11".equals(type)) privates.add(picture);
            else if ("9".equals(type)) extra.add(picture);
        }
        profile.put("pictures", pictures);
        profile.put("private_pictures", privates);
        profile.put("extra_pictures", new JSONObject().fluentPut("9", extra));
        profile.put("verify_status", verifyStatus(user));
        MomentsRoutes.fill(server, profile, user);
        JSONArray answered = answered(user);
        profile.put("answer_question_cnt", "" + answered.size());
        JSONObject question = next(user);
        profile.put("question", question.isEmpty() && !answered.isEmpty() ? answered.get(answered.size() - 1) : question);
    }

    static void register(final ApiServer server) {
        ProfileRoutes.server = server;
        server.route("POST", "photo/upload", request -> {
            JSONObject me = request.user();
            byte[] photo = request.files.get("photo");
            if (photo == null || photo.length == 0) throw new ApiServer.ApiError(400, "Please add a photo.");
            JSONObject picture = new JSONObject();
            picture.put("picture_id", UUID.randomUUID().toString());
            picture.put("picture", server.store(photo));
            picture.put("type", request.param("type"));
            array(me, "pictures").add(0, picture);
            // The photo is also the member's newest moment.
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
            return new JSONObject().fluentPut("picture", picture);
        });
        server.route("POST", "verify/upload", request -> {
            JSONObject me = request.user();
            byte[] photo = request.files.get("verify_photo");
            if (photo == null || photo.length == 0) throw new ApiServer.ApiError(400, "Please add a photo.");
            JSONArray types = JSON.parseArray(request.param("verify_type"));
            if (types.isEmpty() || !JSON.parseArray("[\"photo\",\"income\"]").containsAll(types)) {
                throw new ApiServer.ApiError(400, "Unknown verification " + types);
            }
            JSONObject upload = new JSONObject().fluentPut("usr_id", me.getString("usr_id")).fluentPut("verify_type", types);
            upload.put("verify_photo", server.store(photo));
            if (request.files.containsKey("id_photo")) upload.put("id_photo", server.store(request.files.get("id_photo")));
            server.table("verify_uploads").add(upload);
            for (Object type : types) verifyStatus(me).put(type + "_verify", "2");
            return ApiServer.ok();
        });
        server.route("GET", "question/next", request -> next(request.user()));
        server.route("GET", "question/answered", request -> answered(request.user()));
        server.route("POST", "question/answer", request -> {
            JSONObject me = request.user();
            String questionId = request.param("question_id"), answerId = request.param("answer_id");
            for (Object question : server.table("questions")) {
                if (!((JSONObject) question).getString("question_id").equals(questionId)) continue;
                for (Object answer : ((JSONObject) question).getJSONArray("answers")) {
                    if (answerId.equals(((JSONObject) answer).getString("answer_id"))) {
                        object(me, "answers").put(questionId, answerId);
                        return next(me);
                    }
                }
            }
            throw new ApiServer.ApiError(400, "No such answer.");
        });
        server.route("POST", "question/clear", request -> {
            JSONObject me = request.user();
            if (object(me, "answers").remove(request.param("question_id")) == null) {
                throw new ApiServer.ApiError(400, "This question is not answered.");
            }
            return next(me);
        });
    }
}
