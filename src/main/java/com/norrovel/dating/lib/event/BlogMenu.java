package com.norrovel.dating.lib.event;

/**
 * A menu page was chosen, so the moments notifications close.
 */
public class BlogMenu {
}
