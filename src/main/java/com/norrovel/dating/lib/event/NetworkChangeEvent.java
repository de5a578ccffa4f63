package com.norrovel.dating.lib.event;

/**
 * The network came or went.
 */
public class NetworkChangeEvent {

    public boolean networkAvailable;

    public NetworkChangeEvent(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
}
