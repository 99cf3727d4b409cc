/*
 * Replacement for Realm's RealmObject (the real library is native Android code that cannot load
 * on the JVM under Robolectric): a stored object removes itself from the in-memory store.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
