// Stand-in for Realm's storage core: all objects of one Realm file, shared by every Realm open on
// it. The file holds this object (Java serialization) with its schema version; it is read when the
// first Realm for the file opens and written on each commit.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RealmStore implements Serializable {

    private static final Map<String, RealmStore> OPEN = new HashMap<>();

    // model simple name -> stored objects, in creation order
    private final HashMap<String, ArrayList<RealmObject>> tables = new HashMap<>();
    private long version;
    private transient File file;
    private transient int openCount;

    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = OPEN.get(config.file.getPath());
        if (store == null) {
            store = load(config);
            OPEN.put(config.file.getPath(), store);
        }
        store.openCount++;
        return store;
    }

    /** When the last Realm on the file closes, the objects are dropped; the next open reads the file. */
    static synchronized void close(RealmStore store) {
        if (--store.openCount == 0) {
            OPEN.remove(store.file.getPath());
        }
    }

    private static RealmStore load(RealmConfiguration config) {
        RealmStore store = new RealmStore();
        store.version = config.schemaVersion;
        boolean exists = config.file.exists();
        if (exists) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(config.file))) {
                store = (RealmStore) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + config.file, e);
            }
        }
        store.file = config.file;
        boolean older = store.version < config.schemaVersion;
        if (older && config.migration != null) {
            config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
        }
        store.version = config.schemaVersion;
        if (older || !exists) {
            store.save();
        }
        return store;
    }

    synchronized void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    List<RealmObject> table(String modelName) {
        ArrayList<RealmObject> table = tables.get(modelName);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(modelName, table);
        }
        return table;
    }

    /** Stores a copy of an unmanaged object (and of the unmanaged objects it links to) as a proxy. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copy(E object) {
        if (object.store == this) {
            return object;
        }
        Class<?> model = object.getClass();
        try {
            E managed = (E) Class.forName("io.realm." + model.getSimpleName() + "RealmProxy").newInstance();
            managed.store = this;
            for (Field field : model.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value);
                } else if (field.getType() == RealmList.class) {
                    // a managed object always has a list
                    RealmList<RealmObject> list = new RealmList<>();
                    list.store = this;
                    if (value != null) {
                        for (RealmObject item : (List<RealmObject>) value) {
                            list.add(item);
                        }
                    }
                    value = list;
                }
                field.set(managed, value);
            }
            table(model.getSimpleName()).add(managed);
            return managed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(model.getName() + " is not a stored model", e);
        }
    }
}
