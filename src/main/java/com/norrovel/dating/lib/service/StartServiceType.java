package com.norrovel.dating.lib.service;

/**
 * Why the app signs in: at start, or again after the chat connection was lost (RESTART).
 */
public class StartServiceType {

    public enum TYPE {
        LOGIN, RESTART
    }
}
