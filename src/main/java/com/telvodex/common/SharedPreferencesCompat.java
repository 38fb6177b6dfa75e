/*
 * Saves SharedPreferences edits through Editor.apply when the platform has that method, which is
 * looked up once by reflection. Otherwise, or when the reflective call throws, it falls back to
 * the blocking commit.
 */
package com.telvodex.common;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * To save data locally
 */
public class SharedPreferencesCompat {
    
	/**
	 * Resolved once when the class loads; null means the running platform's Editor has no apply
	 * method.
	 */
	private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused2) {
            }
        }
        editor.commit();
    }
    
}
