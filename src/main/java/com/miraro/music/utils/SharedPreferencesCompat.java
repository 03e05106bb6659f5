/*
 * Persists a SharedPreferences.Editor. apply always calls commit first and invokes Editor.apply
 * only when commit returns false. apply is looked up once by reflection when the class loads.
 */
package com.miraro.music.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Null when Editor has no public no-argument apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    /** 反射查找apply的方法 */
    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
            return clz.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    /**
     * 先调用commit，commit失败且存在apply方法时再调用apply
     * 
     * @param editor
     */
    public static void apply(SharedPreferences.Editor editor) {
        // commit always runs; apply is tried only after a failed commit and only when it was
        // found.
        if (!editor.commit() && sApplyMethod != null) {
            try {
                // Exceptions from the reflective call are swallowed, so a failure here is silent.
                sApplyMethod.invoke(editor);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
}
