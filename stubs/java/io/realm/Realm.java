// Stand-in for Realm (io.realm.Realm): a small working object store. Every Realm on one
// configuration shares the file's objects (RealmStore); commitTransaction writes them to the file.
package io.realm;

import java.util.List;

public class Realm {

    private static final Object DEFAULT_MODULE = new Object();
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** The one module: every model class. */
    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    public void close() {
        if (!closed) {
            closed = true;
            RealmStore.close(store);
        }
    }

    /** Changes go straight to the shared objects; commitTransaction stores them. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) store.table(clazz.getSimpleName()));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return store.copy(object);
    }
}
