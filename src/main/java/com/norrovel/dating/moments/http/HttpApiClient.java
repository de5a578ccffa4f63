/*
 * Wraps the Retrofit service for moments. One Api proxy is built by RestClient on first use and
 * shared afterwards. The static methods forward to it and return unexecuted Calls, which callers
 * enqueue. getMoments breaks a MomentsFilterBean into separate gender and age query parameters.
 */
package com.norrovel.dating.moments.http;

import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's moments API.
 */
public class HttpApiClient {

    interface Api {
        /**
         * Retrofit omits query parameters whose value is null, so a null profileId, gender or age
         * sends no parameter at all.
         */
        @GET("moments")
        Call<ActivityBean> getMoments(@Query("profile_id") String profileId, @Query("type") String type,
                                      @Query("time") String time, @Query("comments_limit") int commentsLimit,
                                      @Query("page") int page, @Query("offset") int offset, @Query("gender") String gender,
                                      @Query("age_min") Integer ageMin, @Query("age_max") Integer ageMax);

        @FormUrlEncoded
        @POST("moments/like")
        Call<MomentLikeBean> like(@Field("activity_id") String activityId);

        @FormUrlEncoded
        @POST("moments/comment")
        Call<MomentCommentBean> comment(@Field("activity_id") String activityId, @Field("content") String content);

        /**
         * action fills the path, so "delete" posts to moments/delete and "report" posts to
         * moments/report, both with the moment's ID as a form field.
         */
        @FormUrlEncoded
        @POST("moments/{action}")
        Call<BaseBean> act(@Path("action") String action, @Field("activity_id") String activityId);
    }

    private static Api api;

    /**
     * Synchronized, so threads calling it at the same moment still share a single proxy.
     */
    private static synchronized Api api() {
        if (api == null) api = RestClient.create(Api.class);
        return api;
    }

    /** A page of moments: by one member's profile (or all when profileId is empty), of the given types, filtered. */
    public static Call<ActivityBean> getMoments(String profileId, String activityType, String activityTime, int commentsLimit,
                                                int page, int offset, MomentsFilterBean filter) {
        // A null filter sends no gender or age parameters. Otherwise the filter's gender and age
        // values are passed as they are.
        return api().getMoments(profileId, activityType, activityTime, commentsLimit, page, offset,
                filter == null ? null : filter.getGender(), filter == null ? null : filter.getAge_min(),
                filter == null ? null : filter.getAge_max());
    }

    public static Call<MomentLikeBean> like(String activityId) {
        return api().like(activityId);
    }

    public static Call<MomentCommentBean> comment(String activityId, String content) {
        return api().comment(activityId, content);
    }

    /** Reports ("report") or deletes ("delete") a moment. */
    public static Call<BaseBean> act(String action, String activityId) {
        return api().act(action, activityId);
    }
}
