package com.ixtavex.ycxf.h5plusplugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * SharedPreferences helpers. The Pref* methods use the default preferences file and the Push*
 * methods use the "getuiPush" file; a key in one is not visible in the other.
 */
public class PreferenceUtils {

    public boolean sdIsExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getSdPath() {
        String path = "";
        if(!sdIsExist()){
            return path;
        }
        // Reached only while storage is mounted, so getsdPathFile does not return null here; the
        // state can still change between the two checks.
        return getsdPathFile().getAbsolutePath();
    }

    public File getsdPathFile() {
        if(!sdIsExist()){
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }

    //存于sharedpreference中的文件名
    public static final String SharedPreferencesNAME = "getuiPush";

    /**
     * Swaps the base context's mPreferencesDir by reflection, so later preference files go under
     * external storage.
     */
    private void savePreToSDcard(Context context){
        //得到context类的mPreferencesDir属性，然后将其改变为我自己制定的存储目录
        try {
            Field field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);//设置mBase可访问
            //ContextImpl
            Object obj =  field.get(context);
            field = obj.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            //创建自定义路径
            File file = new File(getSdPath()+"/honghepolice");
            //修改mPreferencesDir属性
            field.set(obj, file);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();//ContextWrapper类中没有名为mBase的属性
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * get string preferences
     *
     * @param context
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return
     */
    public static String getPrefString(Context context, final String key,
                                       final String defaultValue) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /**
     * set string preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setPrefString(Context context, final String key,
                                     final String value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        // commit() writes synchronously and blocks the calling thread until the write ends; the
        // same holds for every setter here.
        settings.edit().putString(key, value).commit();
    }

    /**
     * get boolean preferences
     *
     * @param context
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return Returns the preference value if it exists, or defaultValue. Throws
     *         ClassCastException if there is a preference with this name that
     *         is not a Boolean.
     */
    public static boolean getPrefBoolean(Context context, final String key,
                                         final boolean defaultValue) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean hasKey(Context context, final String key) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.contains(key);
    }

    /**
     * set boolean preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setPrefBoolean(Context context, final String key,
                                      final boolean value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        settings.edit().putBoolean(key, value).commit();
    }

    /**
     * set int preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setPrefInt(Context context, final String key,
                                  final int value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        settings.edit().putInt(key, value).commit();

    }

    /**
     * get int preferences
     *
     * @param pContext
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return
     */
    public static int getPrefInt(Context pContext, final String key,
                                 final int defaultValue) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(pContext);
        return settings.getInt(key, defaultValue);
    }

    /**
     * set float preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setPrefFloat(Context context, final String key,
                                    final float value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        settings.edit().putFloat(key, value).commit();

    }

    /**
     * get float preferences
     *
     * @param context
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return
     */
    public static float getPrefFloat(Context context, final String key,
                                     final float defaultValue) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getFloat(key, defaultValue);
    }

    /**
     * set long preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setSettingLong(Context context, final String key,
                                      final long value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        settings.edit().putLong(key, value).commit();

    }

    /**
     * get long preferences
     *
     * @param context
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return
     */
    public static long getPrefLong(Context context, final String key,
                                   final long defaultValue) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getLong(key, defaultValue);
    }


    /**
     * The context argument is not used; the caller picks which file is cleared by passing p.
     */
    public static void clearPreference(Context context,
                                       final SharedPreferences p) {

        final SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * get string preferences
     *
     * @param context
     * @param key
     *            The name of the preference to retrieve
     * @param defaultValue
     *            Value to return if this preference does not exist
     * @return
     */
    public static String getPushPrefString(Context context, final String key,
                                           final String defaultValue) {
        // MODE_PRIVATE limits the file to this app; push extras are saved and cleared only through
        // this named file.
        final SharedPreferences settings = context.getSharedPreferences(SharedPreferencesNAME,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * set string preferences
     *
     * @param context
     * @param key
     *            The name of the preference to modify
     * @param value
     *            The new value for the preference
     */
    public static void setPushPrefString(Context context, final String key,
                                         final String value) {
        final SharedPreferences settings = context.getSharedPreferences(SharedPreferencesNAME,
                Context.MODE_PRIVATE);

        settings.edit().putString(key, value).commit();
    }

    /**
     * clear push preference
     *
     * @param context
     */
    public static void clearPushPreference(Context context) {
        final SharedPreferences p = context.getSharedPreferences(SharedPreferencesNAME,
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.commit();
    }
}
