// Stand-in for Realm's RealmList: a list of models; on a managed object it stores what is added to it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    // set when the list belongs to a managed object
    RealmStore store;

    public RealmList() {
    }

    @Override
    public boolean add(E object) {
        add(size(), object);
        return true;
    }

    @Override
    public void add(int location, E object) {
        super.add(location, store == null ? object : store.copy(object));
    }
}
