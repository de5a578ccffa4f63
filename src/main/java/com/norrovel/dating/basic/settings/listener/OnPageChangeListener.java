package com.norrovel.dating.basic.settings.listener;

import android.os.Bundle;

/**
 * How a settings page asks its host to show another page or go back.
 */
public interface OnPageChangeListener {

    void onPageChange(int currPage, int targetPage);

    void onPageChange(int currPage, int targetPage, Bundle bundle);

    void back();

    void clearPage(int pageId);
}
