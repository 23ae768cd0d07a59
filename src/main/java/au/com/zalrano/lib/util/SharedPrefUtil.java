/*
 * Static wrapper over the app's default SharedPreferences for strings, booleans and ints. The
 * preferences sit in a static field that only the constructor sets, so getInstance must run once
 * before any accessor. The accessors are protected, so only subclasses and this package can call
 * them.
 */
package au.com.zalrano.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefUtil {

  protected static Context mContext;
  private static SharedPreferences sharedPreferences;
  protected static SharedPrefUtil instance;

  public static SharedPrefUtil getInstance(Context context){
    if(instance == null)
    {
      instance = new SharedPrefUtil(context);
    }
    return instance;
  }
  protected SharedPrefUtil(Context context) {
    mContext = context;
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  protected static String getString(String key) {
    return getString(key, null);
  }

  protected static String getString(String key, String defaultValue) {
    return sharedPreferences.getString(key, defaultValue);
  }

  /**
   * A null value removes the key, so a later getString returns its default. Every write in this
   * class uses commit, which writes to disk before returning.
   */
  protected static void setString(String key, String value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (value == null) {
      editor.remove(key);
    } else {
      editor.putString(key, value);
    }
    editor.commit();
  }

  /**
   * Removes the key whatever type of value it holds.
   */
  protected static void removeBoolean(final String key) {
    sharedPreferences
      .edit()
      .remove(key)
      .commit();
  }

  protected static void setBoolean(String key, boolean value) {
    sharedPreferences
      .edit()
      .putBoolean(key, value)
      .commit();
  }

  protected static boolean getBoolean(String key) {
    return sharedPreferences.getBoolean(key, false);
  }

  protected static boolean getBoolean(String key, boolean defaultValue) {
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  /**
   * Returns -1 when the key is absent.
   */
  protected static int getInt(String key) {
    return sharedPreferences.getInt(key, -1);
  }

  protected static int getInt(String key, int defaultValue) {
    return sharedPreferences.getInt(key, defaultValue);
  }

  protected static void setInt(String key, int value) {
    sharedPreferences
      .edit()
      .putInt(key, value)
      .commit();
  }
}
