/*
 * Replacement for Realm's RealmResults (the real library is native Android code that cannot load
 * on the JVM under Robolectric): the objects a query found, in the order they were stored.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }

    public void deleteFromRealm(int location) {
        remove(location).deleteFromRealm();
    }
}
