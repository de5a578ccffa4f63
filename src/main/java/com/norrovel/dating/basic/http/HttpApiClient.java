/*
 * Wraps the profile module's server endpoints in static methods, each returning a Retrofit Call
 * that has not been started, so the caller chooses enqueue or execute and can cancel it. One Api
 * proxy is built lazily through RestClient.create on first use and is shared by every method.
 * uploadVerify packs one text part and two image parts into a single multipart request.
 */
package com.norrovel.dating.basic.http;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.http.RestClient;

import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The profile module's server calls. Answering or clearing a question answers the next unanswered
 * one (empty when none is left).
 */
public class HttpApiClient {

    /**
     * Retrofit turns each annotated method into a request; the paths are relative, so they resolve
     * against the client's base URL.
     */
    interface Api {
        @Multipart
        @POST("verify/upload")
        Call<BaseBean> uploadVerify(@Part List<MultipartBody.Part> parts);

        @GET("question/next")
        Call<QuestionResBean> getNextQuestion();

        /**
         * FormUrlEncoded sends the two ids as the form fields question_id and answer_id in the
         * POST body.
         */
        @FormUrlEncoded
        @POST("question/answer")
        Call<QuestionResBean> answerQuestion(@Field("question_id") String questionId, @Field("answer_id") String answerId);

        /**
         * The only question call whose body is a list rather than a single QuestionResBean.
         */
        @GET("question/answered")
        Call<List<QuestionResBean>> getAnsweredQuestions();

        @FormUrlEncoded
        @POST("question/clear")
        Call<QuestionResBean> clearAnswer(@Field("question_id") String questionId);
    }

    private static Api api;

    /**
     * Synchronized so two threads making their first call at once share one proxy instead of each
     * building their own.
     */
    private static synchronized Api api() {
        if (api == null) api = RestClient.create(Api.class);
        return api;
    }

    /** verifyType is a JSON array of "photo" and/or "income"; idBitmap may be null. */
    public static Call<BaseBean> uploadVerify(String verifyType, Bitmap verifyBitmap, Bitmap idBitmap) {
        // Parts are sent in the order verify_type, verify_photo, id_photo; how a null idBitmap is
        // encoded is left to RestClient.imagePart.
        return api().uploadVerify(Arrays.asList(RestClient.textPart("verify_type", verifyType),
                RestClient.imagePart("verify_photo", verifyBitmap), RestClient.imagePart("id_photo", idBitmap)));
    }

    public static Call<QuestionResBean> getNextQuestion() {
        return api().getNextQuestion();
    }

    public static Call<QuestionResBean> answerQuestion(String questionId, String answerId) {
        return api().answerQuestion(questionId, answerId);
    }

    public static Call<List<QuestionResBean>> getAnsweredQuestions() {
        return api().getAnsweredQuestions();
    }

    public static Call<QuestionResBean> clearAnswer(String questionId) {
        return api().clearAnswer(questionId);
    }
}
