/*
 * Binds annotated fields to views and annotated methods to click listeners under a root view,
 * looking up resource ids from their string names. inject walks the target's class and its
 * superclasses, stopping at the first class whose name starts with "android.", so framework fields
 * are skipped. The single instance keeps the context of its first caller.
 */
package com.norrovel.dating.lib.viewinject.utils;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Resolves @BindViewById fields and @OnClickEvent methods by id name.
 */
public class MasonViewUtils {

    private static MasonViewUtils instance;
    private final Context mContext;

    private MasonViewUtils(Context context) {
        // Holding the application context when there is one keeps the shared instance from
        // retaining an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MasonViewUtils getInstance(Context context) {
        // Once the instance exists, later calls ignore their context argument.
        if (instance == null) instance = new MasonViewUtils(context);
        return instance;
    }

    private int idOf(String name) {
        // getIdentifier returns 0 when no id of that name exists in the app's package.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public void inject(final Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindViewById bind = field.getAnnotation(BindViewById.class);
                if (bind == null) continue;
                // With no id given, the field's own name is the id name; for example, a field
                // tvName binds to the id named tvName. A view that is not found sets the field to
                // null.
                View view = root.findViewById(idOf(bind.id().isEmpty() ? field.getName() : bind.id()));
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    // Wrapping the exception as unchecked stops injection at the first field that
                    // cannot be set.
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClickEvent click = method.getAnnotation(OnClickEvent.class);
                if (click == null) continue;
                // Access is set once per method, before any listener can invoke it.
                method.setAccessible(true);
                for (String id : click.ids()) {
                    View view = root.findViewById(idOf(id));
                    // Ids with no view under the root are skipped, so one method can list ids from
                    // several layouts.
                    if (view == null) continue;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The clicked view is the only argument, so the method must take a
                                // single View; otherwise invoke throws and the click fails with
                                // IllegalStateException.
                                method.invoke(target, v);
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
