/*
 * Reads and writes typed values in one private preferences file named "config" through static
 * methods. The preferences object is created lazily from the application instance by init, which
 * every public method calls first, so no setup call is needed. take and save pick the stored type
 * from the runtime class of the value given. Doubles are stored as floats, and byte arrays are
 * stored as ISO-8859-1 strings, so each byte round-trips as one character.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

/**
 * SharedPreferences based configuration storage.
 */
public final class ConfigUtils {
    private static final String CONFIG_FILE_NAME = "config";
    /**
     * ISO-8859-1 maps every byte value 0–255 to exactly one char and back, so byte arrays survive
     * conversion to a String and back unchanged.
     */
    private static final Charset DEF_BYTE_ARRAY = Charset.forName("ISO-8859-1");
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;

    private ConfigUtils() {}

    private static void init(Context ctx) {
        if (mPreferences == null)
            mPreferences = ctx.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Take configuration data
     *
     * @param conf_name
     *            configuration item name
     * @param default_value
     *            default values are introduced if the specified data does not
     *            exist
     * @return specified configuration item
     */
    @SuppressWarnings("unchecked")
    public static <T> T take(String conf_name, T default_value) {
        init(CLibApplication.getInstance());

        // The runtime type of default_value selects the getter. A null default, or a type not
        // listed here, skips the lookup and returns the default as given.
        if (default_value instanceof String) {
            return (T) mPreferences.getString(conf_name,
                    (String) default_value);
        } else if (default_value instanceof Integer) {
            return (T) Integer.valueOf(mPreferences.getInt(conf_name,
                    (Integer) default_value));
        } else if (default_value instanceof Long) {
            return (T) Long.valueOf(mPreferences.getLong(conf_name,
                    (Long) default_value));
        } else if (default_value instanceof Boolean) {
            return (T) Boolean.valueOf(mPreferences.getBoolean(conf_name,
                    (Boolean) default_value));
        } else if (default_value instanceof Float) {
            return (T) Float.valueOf(mPreferences.getFloat(conf_name,
                    (Float) default_value));
        } else if (default_value instanceof Double) {
            // Doubles are kept as floats, so the value read back has float precision only. For
            // example, 0.1 returns as about 0.10000000149.
            return (T) Double.valueOf(mPreferences.getFloat(conf_name,
                    ((Double) default_value).floatValue()));
        } else if (default_value instanceof byte[]) {
            String value = mPreferences.getString(conf_name, "");
            // An empty stored string, which is also the result for an absent key, returns the
            // default rather than an empty array.
            if(!TextUtils.isEmpty(value)) {
                return (T) value.getBytes(DEF_BYTE_ARRAY);
            }
        }

        return default_value;
    }

    /**
     * save configuration data
     *
     * @param cong_name
     *            configuration item name
     * @param obj
     *            sets the configuration value
     * @return boolean operation result
     */
    public static <T> boolean save(String cong_name, T obj) {
        init(CLibApplication.getInstance());
        // A new editor is made on every call. If obj is null or of an unlisted type, nothing is
        // put, and commit writes no change.
        mEditor = mPreferences.edit();

        if (obj instanceof String) {
            mEditor.putString(cong_name, String.valueOf(obj));
        } else if (obj instanceof Integer) {
            mEditor.putInt(cong_name, (Integer) obj);
        } else if (obj instanceof Long) {
            mEditor.putLong(cong_name, (Long) obj);
        } else if (obj instanceof Boolean) {
            mEditor.putBoolean(cong_name, (Boolean) obj);
        } else if (obj instanceof Float) {
            mEditor.putFloat(cong_name, (Float) obj);
        } else if (obj instanceof Double) {
            mEditor.putFloat(cong_name, ((Double) obj).floatValue());
        } else if (obj instanceof byte[]) {
            String value = new String((byte[]) obj, DEF_BYTE_ARRAY);
            mEditor.putString(cong_name, value);
        }

        // commit writes synchronously and reports whether the write succeeded. A value of the
        // wrong stored type is not caught here and surfaces when take reads it with another
        // getter.
        return mEditor.commit();
    }

    /**
     * Clears all configurations
     *
     * @return boolean operation result
     */
    public static boolean clearAll() {
        init(CLibApplication.getInstance());
        return mPreferences.edit().clear().commit();
    }
}
