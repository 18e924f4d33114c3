// Stand-in for Realm's RealmObjectSchema: one model class of a file being migrated.
package io.realm;

import java.lang.reflect.Array;
import java.util.List;

public class RealmObjectSchema {

    private final List<RealmObject> objects;

    RealmObjectSchema(List<RealmObject> objects) {
        this.objects = objects;
    }

    /** The stored objects get the type's default value (0, false or null) in the new field. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object value = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
        try {
            for (RealmObject object : objects) {
                RealmQuery.field(object, fieldName).set(object, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
        return this;
    }
}
