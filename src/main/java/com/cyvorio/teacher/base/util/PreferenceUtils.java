/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each call looks the
 * file up again and writes with apply, so later reads see the change at once while the disk write
 * happens in the background. Lists go through Java serialisation and Base64 into a single string,
 * and the preload state of each homework is an int under a prefixed key.
 */
package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide preference store. Lists are kept serialised in one string; writing a null list
 * removes the key.
 */
public final class PreferenceUtils {

    private static final String PREFS_NAME = "cyvorio_teacher_prefs";

    private static final String KEY_PRELOAD_STATE = "preload_state_";

    private PreferenceUtils() {
    }

    private static SharedPreferences getPreferences() {
        return BaseApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, not null.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Sets every stored int whose key starts with the prefix (values kept per id, e.g. per class)
     * to the value.
     */
    public static void putIntForPrefix(String prefix, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Only keys already stored are touched; for example, prefix "n_" with stored keys n_1 and
        // n_2 sets both, while an id that was never written stays absent and reads as its default.
        for (String key : getPreferences().getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.putInt(key, value);
            }
        }
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putStringList(String key, List<String> list) {
        putList(key, list);
    }

    public static List<String> getStringList(String key) {
        return getList(key);
    }

    public static void putIntegerList(String key, List<Integer> list) {
        putList(key, list);
    }

    public static List<Integer> getIntegerList(String key) {
        return getList(key);
    }

    public static void putSectionList(String key, List<SectionInfo.SectionItem> list) {
        putList(key, list);
    }

    public static List<SectionInfo.SectionItem> getSectionList(String key) {
        return getList(key);
    }

    /**
     * The download state of a homework's answers, 0 when never set.
     */
    public static int getPreloadState(String homeworkId) {
        // The key is the prefix plus the id; for example, homework "42" uses preload_state_42.
        return getInt(KEY_PRELOAD_STATE + homeworkId, 0);
    }

    public static void setPreloadState(String homeworkId, int state) {
        putInt(KEY_PRELOAD_STATE + homeworkId, state);
    }

    private static void putList(String key, List<?> list) {
        if (list == null) {
            // A later getList for this key then returns null.
            getPreferences().edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into an ArrayList so the stored form does not depend on the caller's list
            // class; the elements themselves must still be serializable.
            out.writeObject(new ArrayList<Object>(list));
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A failed write, such as one with an element that is not serializable, removes the
            // key so an older list is not left behind.
            getPreferences().edit().remove(key).apply();
        }
    }

    /**
     * Null when the key is absent or holds something else than a saved list.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> getList(String key) {
        String text = getPreferences().getString(key, null);
        // Empty text is treated like a missing key.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            // Element types are not checked, so a key must be read with the getter that matches
            // the one that wrote it, or a ClassCastException comes later when the elements are
            // used.
            return value instanceof List ? (List<T>) value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
