// Small working replacement of the push service's alias and tag calls: keeps this device's alias and tags.
package lib.app.sdk;

import android.util.Log;

import java.util.Arrays;

public class GetuiAliasHelper {
    private static String alias;
    private static String[] tags = new String[0];

    public static boolean bindAlias(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        alias = name;
        Log.d("GetuiAliasHelper", "bindAlias " + name);
        return true;
    }

    public static boolean unbindAlias(String name) {
        if (name == null || !name.equals(alias)) {
            return false;
        }
        alias = null;
        Log.d("GetuiAliasHelper", "unbindAlias " + name);
        return true;
    }

    public static boolean setTags(String[] names) {
        tags = names;
        Log.d("GetuiAliasHelper", "setTags " + Arrays.toString(tags));
        return true;
    }
}
