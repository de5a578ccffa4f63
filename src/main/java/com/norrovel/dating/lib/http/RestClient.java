/*
 * Builds one shared Retrofit client and exposes the server's endpoints as static methods that
 * return unstarted Calls. Every request on that client carries the signed-in user's token as a
 * "token" header. Every Call it produces passes through FinishCallAdapterFactory, which wraps it
 * in a FinishCall, so that when it is enqueued with a CustomCallBack, onFinish runs right after
 * onResponse or onFailure. login is the one method that enqueues its own call: it reads the stored
 * account, and on success it stores the user and the account before handing the answer to the
 * caller's callback. Other modules reach the same client through create with their own interfaces.
 */
package com.norrovel.dating.lib.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationListBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.service.StartServiceType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's server API. Answers come back on the main thread; a CustomCallBack gets onFinish
 * after every answer or failure.
 */
public class RestClient {

    /**
     * Name of the private SharedPreferences file that holds the username and password; login reads
     * it and saveAccount writes it.
     */
    private static final String ACCOUNT = "account";

    interface Api {
        @FormUrlEncoded
        @POST("login")
        Call<UserBean> login(@Field("username") String username, @Field("password") String password, @Field("type") String type);

        @GET("profile")
        Call<UserProfileBean> getUserProfile(@Query("usr_id") String usrId);

        @GET("profile/by_name")
        Call<UserProfileBean> getUserProfileByName(@Query("username") String username);

        @GET("profiles/by_names")
        Call<UsersProfileItemBean> getUsersProfileByUserName(@Query("usernames") String usernames);

        @GET("block/list")
        Call<UsersProfileItemBean> getBlockList();

        @FormUrlEncoded
        @POST("block/remove")
        Call<BaseBean> unblock(@Field("usr_id") String usrId);

        @FormUrlEncoded
        @POST("settings/privacy")
        Call<BaseBean> setPrivacy(@Field("hide_to_all") boolean hideToAll, @Field("show_to_favorite_only") boolean favoriteOnly);

        @FormUrlEncoded
        @POST("account/email")
        Call<BaseBean> changeEmail(@Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("account/password")
        Call<BaseBean> changePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword);

        @FormUrlEncoded
        @POST("account/username")
        Call<BaseBean> changeUsername(@Field("username") String username);

        @GET("account/connections")
        Call<UsersProfileItemBean> getConnections();

        @FormUrlEncoded
        @POST("feedback")
        Call<BaseBean> sendFeedback(@Field("content") String content);

        @GET("notifications")
        Call<ActivityBlogNotificationListBean> getNotifications();

        @FormUrlEncoded
        @POST("notifications/remove")
        Call<BaseBean> removeNotification(@Field("notification_id") String notificationId);

        /**
         * Each part in the list goes out as its own multipart section; uploadPhoto builds them
         * with imagePart and textPart.
         */
        @Multipart
        @POST("photo/upload")
        Call<PicturesBean> uploadPhoto(@Part List<MultipartBody.Part> parts);
    }

    /**
     * Built on the first create call and reused for every later service, so the base URL and the
     * interceptor are fixed from then on.
     */
    private static Retrofit retrofit;
    private static Api api;

    /** Runs after a RESTART sign-in succeeds; the chat module sets it to reconnect. */
    public static Runnable restartListener;

    /**
     * Synchronized so that concurrent first calls build the client only once; each call still
     * returns a new proxy for the interface it is given.
     */
    public static synchronized <S> S create(Class<S> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // The user is read on each request, not when the client is built, so a token
                    // set by a later sign-in is used at once; with no user or no token the request
                    // goes out without the header.
                    UserBean user = App.getUser_2();
                    Request.Builder builder = chain.request().newBuilder();
                    if (user != null && user.getToken() != null) builder.header("token", user.getToken());
                    return chain.proceed(builder.build());
                }
            }).build();
            // Custom call adapter factories come before Retrofit's built-in one, so each
            // Call-returning method goes through FinishCallAdapterFactory; fastjson's converter
            // turns bodies into the bean types.
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Retrofit hands every callback to this executor, so callbacks run as
                            // messages posted to App's handler rather than on OkHttp's worker
                            // thread.
                            App.getHandler().post(command);
                        }
                    })
                    .addCallAdapterFactory(new FinishCallAdapterFactory())
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .build();
        }
        return retrofit.create(service);
    }

    public static String getBaseUrl() {
        return App.getInstance().getString(R.string.api_base_url);
    }

    /**
     * Shares create's lock, since both are static synchronized on RestClient, so the nested call
     * to create reenters the lock without blocking.
     */
    private static synchronized Api api() {
        if (api == null) api = create(Api.class);
        return api;
    }

    private static SharedPreferences account() {
        return App.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    public static Call<UserBean> login(String type) {
        return login(type, null);
    }

    /** Signs in with the saved account, else the one in config.xml, and keeps the user. */
    public static Call<UserBean> login(final String type, final CustomCallBack<UserBean> callBack) {
        // Saved credentials win; the config strings fill in only until saveAccount has stored
        // some, so the first successful sign-in with them saves them too.
        final String username = account().getString("username", App.getInstance().getString(R.string.login_username));
        final String password = account().getString("password", App.getInstance().getString(R.string.login_password));
        Call<UserBean> call = api().login(username, password, type);
        call.enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean response) {
                // The user is stored before the restart listener and the caller run, so both see
                // the new token on their next requests.
                App.getInstance().setUser(response);
                saveAccount(username, password);
                // type is compared with the enum constant's name, so only the exact string
                // "RESTART" runs the listener; "LOGIN" or a null type skips it.
                if (StartServiceType.TYPE.RESTART.toString().equals(type) && restartListener != null) {
                    restartListener.run();
                }
                if (callBack != null) callBack.onSuccess(call, response);
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (callBack != null) callBack.onError(errorBean);
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                // Forwarded by hand, because FinishCall and CustomCallBack call these hooks on
                // this wrapper, not on the caller's callback.
                if (callBack != null) callBack.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<UserBean> call) {
                // FinishCall calls onFinish on this wrapper, so without this line the caller's
                // onFinish would never run.
                if (callBack != null) callBack.onFinish(call);
            }
        });
        // The returned call is already enqueued, so it is good for cancel; enqueueing or executing
        // it again throws.
        return call;
    }

    public static void saveAccount(String username, String password) {
        account().edit().putString("username", username).putString("password", password).apply();
    }

    /** The password of the signed-in account. */
    public static String getPassword() {
        // Reads the same key with the same default as login, so before anything is saved it
        // returns the config password.
        return account().getString("password", App.getInstance().getString(R.string.login_password));
    }

    public static Call<UserProfileBean> getUserProfile(String usrId) {
        return api().getUserProfile(usrId);
    }

    public static Call<UserProfileBean> getUserProfileByName(String username) {
        return api().getUserProfileByName(username);
    }

    /** Profiles of the members named, comma-separated. */
    public static Call<UsersProfileItemBean> getUsersProfileByUserName(String usernames) {
        return api().getUsersProfileByUserName(usernames);
    }

    public static Call<UsersProfileItemBean> getBlockList() {
        return api().getBlockList();
    }

    public static Call<BaseBean> unblock(String usrId) {
        return api().unblock(usrId);
    }

    public static Call<BaseBean> setPrivacy(boolean hideToAll, boolean favoriteOnly) {
        return api().setPrivacy(hideToAll, favoriteOnly);
    }

    public static Call<BaseBean> changeEmail(String email, String password) {
        return api().changeEmail(email, password);
    }

    public static Call<BaseBean> changePassword(String oldPassword, String newPassword) {
        return api().changePassword(oldPassword, newPassword);
    }

    public static Call<BaseBean> changeUsername(String username) {
        return api().changeUsername(username);
    }

    public static Call<UsersProfileItemBean> getConnections() {
        return api().getConnections();
    }

    public static Call<BaseBean> sendFeedback(String content) {
        return api().sendFeedback(content);
    }

    public static Call<ActivityBlogNotificationListBean> getNotifications() {
        return api().getNotifications();
    }

    public static Call<BaseBean> removeNotification(String notificationId) {
        return api().removeNotification(notificationId);
    }

    public static Call<PicturesBean> uploadPhoto(int photoType, String about, Bitmap bitmap, String luxuryCategory) {
        // The photo type becomes text, e.g. 2 becomes "2"; a null about or category goes out as an
        // empty part through textPart.
        return api().uploadPhoto(Arrays.asList(imagePart("photo", bitmap), textPart("type", "" + photoType),
                textPart("about", about), textPart("luxury_category", luxuryCategory)));
    }

    /** A multipart file part holding the bitmap as a JPEG; none for a null bitmap. */
    public static MultipartBody.Part imagePart(String name, Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory, then wrapped as an image/jpeg body
        // with a file name built from the part name, e.g. "photo.jpg".
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return MultipartBody.Part.createFormData(name, name + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
    }

    public static MultipartBody.Part textPart(String name, String value) {
        // A null value becomes the empty string, so the field is still sent, present but empty.
        return MultipartBody.Part.createFormData(name, value == null ? "" : value);
    }

    /** Wraps each Call so that a CustomCallBack's onFinish runs after its answer. */
    private static final class FinishCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try the next factory for return types other than Call.
            if (getRawType(returnType) != Call.class) return null;
            // nextCallAdapter skips this factory, so it finds the adapter that would serve without
            // it and the wrapping does not recurse.
            @SuppressWarnings("unchecked")
            final CallAdapter<Object, Call<Object>> next =
                    (CallAdapter<Object, Call<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return next.responseType();
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    // The inner adapter still adapts the raw call; the wrapper only adds the
                    // finish step on top.
                    return new FinishCall<>(next.adapt(call));
                }
            };
        }
    }

    private static final class FinishCall<T> implements Call<T> {
        private final Call<T> delegate;

        FinishCall(Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            delegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // The wrapper, not the inner call, is passed on, so callbacks see the Call
                    // object their caller holds; onFinish follows onResponse, so it runs after
                    // onSuccess or onError.
                    callback.onResponse(FinishCall.this, response);
                    finish(callback);
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    callback.onFailure(FinishCall.this, t);
                    finish(callback);
                }
            });
        }

        /**
         * Plain Callbacks get no finish step; only a CustomCallBack has onFinish.
         */
        private void finish(Callback<T> callback) {
            if (callback instanceof CustomCallBack) ((CustomCallBack<T>) callback).onFinish(this);
        }

        @Override
        public Response<T> execute() throws IOException {
            // A synchronous execute has no callback, so no onFinish runs for it.
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // The clone is wrapped again, so a retried call keeps the finish step.
            return new FinishCall<>(delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }
}
