// Stand-in for Realm's RealmObject: base class of the stored models. A managed object is an
// io.realm.<Model>RealmProxy whose store field points at the file's objects.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    // managed state: null while the object is not stored
    RealmStore store;

    public final void deleteFromRealm() {
        store.table(getClass().getSuperclass().getSimpleName()).remove(this);
        store = null;
    }
}
