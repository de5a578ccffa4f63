package com.norrovel.dating.message.util;

/**
 * What chat adapters tell their screen.
 */
public class AdapterUtils {

    public interface RefreshUI {
        void onProfileClick();

        void updateWinkState(boolean isWinked);
    }
}
