package com.norrovel.dating.lib.baseenum;

/**
 * The tabs of the main screen; NONE is a tap on the tab already shown.
 */
public enum MainMenuItemEnum {
    MATCH, MESSAGE, NONE
}
