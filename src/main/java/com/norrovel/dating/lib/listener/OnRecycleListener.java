package com.norrovel.dating.lib.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Pauses the lists' photo loading while a list is dragged (pauseOnScroll) or flung
 * (pauseOnFling), and redraws the list's rows once it rests.
 */
public class OnRecycleListener extends RecyclerView.OnScrollListener {

    private static boolean paused;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public OnRecycleListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public static boolean isPaused() {
        return paused;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        boolean wasPaused = paused;
        paused = newState == RecyclerView.SCROLL_STATE_DRAGGING ? pauseOnScroll
                : newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling;
        if (wasPaused && !paused && recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }
}
