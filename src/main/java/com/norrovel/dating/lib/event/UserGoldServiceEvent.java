package com.norrovel.dating.lib.event;

/**
 * The signed-in user's gold membership changed.
 */
public class UserGoldServiceEvent {

    public boolean isGold;
}
