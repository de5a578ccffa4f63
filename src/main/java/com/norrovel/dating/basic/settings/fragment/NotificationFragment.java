/*
 * Shows two switches backed by the SharedPreferences file "notification", one key per switch. Each
 * toggle writes its new value at once. An unset key reads as true, so both switches start on.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.norrovel.dating.basic.R;

/**
 * The notification switches, kept on the device: whether a new message raises a notification,
 * and whether it sounds. MyMessageListener reads them.
 */
public class NotificationFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_NOTIFICATION;
    }

    @Override
    protected void buildPage() {
        addPreferenceSwitch(R.string.label_notify_messages, "notify_messages");
        addPreferenceSwitch(R.string.label_notify_sound, "notify_sound");
    }

    private void addPreferenceSwitch(int labelRes, final String key) {
        // getActivity is non-null here because buildPage runs from onCreateView, while the
        // fragment is attached.
        final SharedPreferences prefs = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);
        addSwitch(labelRes, prefs.getBoolean(key, true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes in the background, so toggling doesn't block the main thread.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
