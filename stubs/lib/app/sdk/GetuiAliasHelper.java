// Small working replacement of the push service's alias and tag calls: keeps this device's alias and tags.
package lib.app.sdk;

public class GetuiAliasHelper {
    private static String alias;
    private static String[] tags;

    public static boolean bindAlias(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        alias = name;
        return true;
    }

    public static boolean unbindAlias(String name) {
        if (name == null || !name.equals(alias)) {
            return false;
        }
        alias = null;
        return true;
    }

    public static boolean setTags(String[] names) {
        tags = names;
        return true;
    }
}
