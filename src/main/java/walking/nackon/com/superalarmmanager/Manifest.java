/*
 * Holds, as a constant, the package-scoped permission name used for cloud-to-device messaging.
 */
package walking.nackon.com.superalarmmanager;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="walking.nackon.com.superalarmmanager.permission.C2D_MESSAGE";
    }
}
