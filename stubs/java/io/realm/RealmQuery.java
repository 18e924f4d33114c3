// Stand-in for Realm's RealmQuery: filters and sorts one model's stored objects by field name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> found;

    RealmQuery(List<E> objects) {
        // The matches are copied once, so the results do not follow later adds or deletes, unlike
        // Realm's live results.
        found = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return keep(fieldName, value);
    }

    private RealmQuery<E> keep(String fieldName, Object value) {
        Iterator<E> it = found.iterator();
        while (it.hasNext()) {
            // A null value throws NullPointerException here, while Realm accepts null for nullable
            // fields and matches objects holding null.
            if (!value.equals(value(it.next(), fieldName))) {
                it.remove();
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(found);
    }

    /** Ascending; objects with equal values keep their stored order. */
    public RealmResults<E> findAllSorted(final String fieldName) {
        RealmResults<E> results = findAll();
        Collections.sort(results, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                return ((Comparable<Object>) value(a, fieldName)).compareTo(value(b, fieldName));
            }
        });
        return results;
    }

    public E findFirst() {
        return found.isEmpty() ? null : found.get(0);
    }

    static Field field(RealmObject object, String fieldName) throws NoSuchFieldException {
        // managed objects are proxies: the fields are the model's, one class up
        Field field = object.getClass().getSuperclass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private static Object value(RealmObject object, String fieldName) {
        try {
            return field(object, fieldName).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }
}
