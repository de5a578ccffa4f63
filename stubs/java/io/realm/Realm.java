/*
 * Stand-in for Realm's io.realm (its AAR needs librealm-jni.so, which the JVM host cannot load): an
 * in-memory object store that every Realm instance shares. Stored objects are the managed ones;
 * copyFromRealm detaches a deep copy. Only what the app calls.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static final ReentrantLock LOCK = new ReentrantLock();
    static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    static final List<RealmResults<?>> WATCHED = new ArrayList<>();

    private boolean closed;

    public static Realm getDefaultInstance() {
        // A new Realm on every call, unlike the library, whose getDefaultInstance needs Realm.init
        // first and hands back a reference-counted instance cached per thread.
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        LOCK.lock();
    }

    /** Ends the write; results with change listeners refresh and hear of it on their own thread. */
    public void commitTransaction() {
        List<RealmResults<?>> watched = new ArrayList<>(WATCHED);
        LOCK.unlock();
        for (RealmResults<?> results : watched) results.changed();
    }

    /** Stores a copy (and the keyed objects it holds) in place of the one with the same key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Takes its own lock, so it works outside beginTransaction, and it appends a copy when the
        // class has no @PrimaryKey field; the library instead throws IllegalStateException outside
        // a transaction and IllegalArgumentException for a class without a primary key.
        LOCK.lock();
        try {
            return store(object);
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        // Copies any object, managed or not, where the library throws IllegalArgumentException for
        // an object it does not manage.
        LOCK.lock();
        try {
            return copy(object, false);
        } finally {
            LOCK.unlock();
        }
    }

    public void deleteAll() {
        LOCK.lock();
        TABLES.clear();
        LOCK.unlock();
    }

    /** Its results stop hearing of changes. */
    public void close() {
        closed = true;
        LOCK.lock();
        for (int i = WATCHED.size() - 1; i >= 0; i--) if (WATCHED.get(i).query.realm == this) WATCHED.remove(i);
        LOCK.unlock();
    }

    public boolean isClosed() {
        return closed;
    }

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        if (table == null) TABLES.put(clazz, table = new ArrayList<>());
        return table;
    }

    private static <E extends RealmObject> E store(E object) {
        E copy = copy(object, true);
        Field key = key(object.getClass());
        List<RealmObject> table = table(object.getClass());
        try {
            Object id = key == null ? null : key.get(copy);
            for (int i = 0; id != null && i < table.size(); i++) {
                if (id.equals(key.get(table.get(i)))) {
                    table.set(i, copy);
                    return copy;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        table.add(copy);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object, boolean store) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = store && key(value.getClass()) != null ? store((RealmObject) value) : copy(value, store);
                }
                field.set(copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field key(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }
}
