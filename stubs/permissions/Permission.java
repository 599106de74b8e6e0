// Stand-in for the runtime-permission library's permission names.
package permissions;

public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
