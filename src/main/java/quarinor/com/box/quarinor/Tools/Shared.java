/*
 * Static helpers read and write string, int and long values in one SharedPreferences file named
 * "mcharge", opened with private mode 0 on every call. Getters return a fixed default for absent
 * keys; setters write one key synchronously.
 */
package quarinor.com.box.quarinor.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class  Shared {

    /**
     * Every method opens this same file, so renaming it hides all previously stored values.
     */
    private static String shared = "mcharge";

    public static String getSharedKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(shared, 0);
        // An absent key yields "none", indistinguishable from a stored "none".
        return prefs.getString(key, "none");
    }

    public static boolean saveSharedKey(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(shared, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        Log.i("edit", String.valueOf(editor));
        // commit() blocks the calling thread until written; its result is ignored, so true returns
        // regardless.
        editor.commit();
        return true;
    }

    public static int getSharedKeyInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(shared, 0);
        // An absent key returns 0.
        return prefs.getInt(key, 0);
    }

    public static boolean saveSharedKeyInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(shared, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        Log.i("edit", String.valueOf(editor));
        editor.commit();
        return true;
    }

    public static Long getSharedKeyLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(shared, 0);
        return prefs.getLong(key, 0);
    }

    public static boolean saveSharedKeyLong(Context context, String key, Long value) {
        SharedPreferences settings = context.getSharedPreferences(shared, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The Long is unboxed here, so passing null throws NullPointerException.
        editor.putLong(key, value);
        Log.i("edit", String.valueOf(editor));
        editor.commit();
        return true;
    }
}
