/*
 * Stand-in for Realm's io.realm.RealmQuery (see Realm): equality conditions on fields, where
 * "a.b" reaches into a held object.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        // The field name is only checked when a row is read, so an unknown name throws
        // IllegalArgumentException from find and passes silently on an empty table; the library
        // rejects an unknown field as soon as equalTo is called.
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    /** Rows without a value in fieldName come first in ascending order. */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, fieldName, sortOrder);
    }

    public E findFirst() {
        List<E> rows = find(null, Sort.ASCENDING);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> find(final String sortField, Sort sort) {
        List<E> rows = new ArrayList<>();
        Realm.LOCK.lock();
        try {
            for (RealmObject row : Realm.table(clazz)) {
                boolean match = true;
                for (Object[] condition : conditions) {
                    Object value = value(row, (String) condition[0]);
                    match &= value == null ? condition[1] == null : value.equals(condition[1]);
                }
                if (match) rows.add((E) row);
            }
        } finally {
            Realm.LOCK.unlock();
        }
        if (sortField != null) {
            Comparator<E> order = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) value(a, sortField), y = (Comparable) value(b, sortField);
                    return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                }
            };
            Collections.sort(rows, sort == Sort.ASCENDING ? order : Collections.reverseOrder(order));
        }
        return rows;
    }

    private static Object value(Object row, String path) {
        try {
            for (String name : path.split("\\.")) {
                if (row == null) return null;
                Field field = null;
                for (Field f : Realm.fields(row.getClass())) if (f.getName().equals(name)) field = f;
                if (field == null) throw new IllegalArgumentException("No field " + path);
                row = field.get(row);
            }
            return row;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
