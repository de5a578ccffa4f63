package com.norrovel.dating;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.server.ApiServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * What the tests share: the server stand-in, signing in, and idling until a result shows.
 */
public final class AppTest {

    private AppTest() {
    }

    /** Starts the server stand-in on api_base_url with its seed as it ships. */
    public static ApiServer server() throws Exception {
        dropEarlierAnswers();
        return ApiServer.start(App.getInstance().getString(R.string.api_base_url)).reset();
    }

    /** Lets the calls of earlier tests end and drops their answers, which would reach this test's looper. */
    private static void dropEarlierAnswers() throws Exception {
        Retrofit retrofit = ReflectionHelpers.getStaticField(RestClient.class, "retrofit");
        if (retrofit != null) {
            Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        // Nor do earlier tests' screens hear this test's writes through their live results.
        ReentrantLock lock = ReflectionHelpers.getStaticField(Realm.class, "LOCK");
        lock.lock();
        ((List<?>) ReflectionHelpers.getStaticField(Realm.class, "WATCHED")).clear();
        lock.unlock();
        // The event bus's main-thread poster lost its message with them: it drops its events and
        // sends a message for the next one again.
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        synchronized (poster) {
            while (ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(poster, "queue"), "poll") != null) {
                // dropped
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
    }

    /** A fresh server and the app signed in as the account of config.xml. */
    public static ApiServer signIn() throws Exception {
        ApiServer server = server();
        RestClient.login("LOGIN");
        idleUntil(() -> App.getUser_2() != null && App.getUser_2().getToken() != null);
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** The shown view whose text (or hint, when it has no text) is the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() == 0 ? textView.getHint() : textView.getText();
            if (shown != null && text.contentEquals(shown)) return textView;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
