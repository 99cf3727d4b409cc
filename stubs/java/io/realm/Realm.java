/*
 * Replacement for Realm (io.realm:realm-android-library is native Android code that cannot load on
 * the JVM under Robolectric): a small in-memory object store, one per process, keyed by each
 * class's @PrimaryKey field and kept in the order objects were stored. Stored objects are the live
 * ones; copyFromRealm gives detached copies.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();
    private static RealmConfiguration configuration;
    private static final Realm INSTANCE = new Realm();

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration realmConfiguration) {
        configuration = realmConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        return INSTANCE;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.newInstance();
            Field key = primaryKey(clazz);
            key.set(object, primaryKeyValue);
            synchronized (STORE) {
                LinkedHashMap<Object, RealmObject> table = table(clazz);
                if (table.containsKey(primaryKeyValue)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
                table.put(primaryKeyValue, object);
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            // Stores and returns the very object passed in, unlike Realm, which returns a managed
            // copy, so later changes to the caller's object change the stored one.
            table(object.getClass()).put(get(primaryKey(object.getClass()), object), object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            // An exception thrown by the transaction leaves its earlier changes in the store,
            // unlike Realm, which cancels the transaction.
            transaction.execute(this);
        }
    }

    /**
     * Runs the transaction on a background thread and reports to the calling thread's looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    executeTransaction(transaction);
                } catch (final Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onError != null) {
                                onError.onError(error);
                            }
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    }
                });
            }
        }, "realm-async").start();
    }

    /**
     * Does nothing here, unlike Realm, which opens a write transaction; writes in this stub need
     * no transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** The store is shared by the process and held in memory, so a closed instance frees nothing. */
    public void close() {
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> table = table(object.getClass());
            Object key = get(primaryKey(object.getClass()), object);
            if (table.get(key) == object) {
                table.remove(key);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> stored(Class<E> clazz) {
        synchronized (STORE) {
            return new ArrayList<>((java.util.Collection<E>) table(clazz).values());
        }
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' not found in " + clazz.getSimpleName());
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = STORE.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            E copy = (E) object.getClass().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
