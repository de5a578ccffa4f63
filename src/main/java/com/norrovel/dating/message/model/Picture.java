/*
 * A Realm model for an image message's picture, keyed by id, with its location, a local-origin
 * flag and its message's id.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The image of an image message.
 */
public class Picture extends RealmObject {

    @PrimaryKey
    private String id;
    private String uri;
    private int fromLocal;
    private String messageid;

    public void setId(String id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setFromLocal(int fromLocal) {
        this.fromLocal = fromLocal;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }
}
