/*
 * Static wrappers over one private SharedPreferences file named "app". Each call fetches the
 * preferences again, and each put writes through commit. Getters fall back to "" for strings,
 * false for booleans and -1 for ints unless a default is given. Reading a key with a different
 * type than it was stored with throws ClassCastException from SharedPreferences.
 */
package elvitec.com.noteandmotion.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String spFileName = "app";

    /**
     * A missing key gives "", which cannot be told apart from a stored empty string.
     */
    public static  String getString(Context context, String strParam) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getString(strParam, "");
    }
    public static  String getString(Context context, String strParam, String defaultAdress) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getString(strParam, defaultAdress);
    }

    public static void putString(Context context, String sKey, String sValue) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sKey, sValue);
        // commit writes to disk synchronously and blocks the caller; its success result is
        // ignored.
        editor.commit();
    }

    public static Boolean getBoolean(Context context, String sKey) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(sKey, false);
    }
    public static Boolean getBoolean(Context context, String sKey, Boolean istrue) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(sKey,istrue);
    }

    /**
     * Stored under the same file as the string and int keys, so each key name must be unique
     * across all three types.
     */
    public static void putBoolean(Context context, String sKey, Boolean isValue) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(sKey, isValue);
        editor.commit();
    }

    public static int getInt(Context context, String sKey) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // -1 marks a missing key, so a stored -1 looks the same as no value.
        return sp.getInt(sKey, -1);
    }
    public static int getInt(Context context, String sKey, int defaultIndex) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getInt(sKey,defaultIndex);
    }

    public static void putInt(Context context, String sKey, int iValue) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(sKey, iValue);
        editor.commit();
    }
}
