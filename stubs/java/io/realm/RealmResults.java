/*
 * Stand-in for Realm's io.realm.RealmResults (see Realm): a query's rows. With a change listener
 * the results are live until their Realm closes: after each write they refresh on the listener's
 * thread and call it, at once when the write was on that thread.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private volatile List<E> rows;
    private Handler handler;

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
        rows = query.find(sortField, sort);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        handler = new Handler(Looper.myLooper());
        listeners.add(listener);
        Realm.LOCK.lock();
        if (!Realm.WATCHED.contains(this)) Realm.WATCHED.add(this);
        Realm.LOCK.unlock();
    }

    public void deleteAllFromRealm() {
        Realm.LOCK.lock();
        for (E row : rows) Realm.table(row.getClass()).remove(row);
        Realm.LOCK.unlock();
    }

    void changed() {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                rows = query.find(sortField, sort);
                for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                    listener.onChange(RealmResults.this);
                }
            }
        };
        if (handler.getLooper() == Looper.myLooper()) refresh.run();
        else handler.post(refresh);
    }

    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
