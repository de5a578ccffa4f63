/*
 * Stand-in for Realm's io.realm.RealmChangeListener (see Realm).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
