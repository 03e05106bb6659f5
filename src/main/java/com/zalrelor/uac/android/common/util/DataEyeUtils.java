package com.zalrelor.uac.android.common.util;

/**
 * Reports account events to an analytics class when the app carries one (looked up by name); without
 * it the reports are dropped.
 */
public class DataEyeUtils {

    private static final String TAG = "DataEyeUtils";

    public static void report(String className, String method) {
        try {
            Class.forName(className).getMethod(method).invoke(null);
        } catch (ClassNotFoundException e) {
            LOG.d(TAG, "[class:" + className + "] not present, report dropped");
        } catch (Exception e) {
            LOG.e(TAG, "[class:" + className + "][method:" + method + "] report failed(Exception)", e);
        }
    }

    public static void report1Param(String className, String method, Class<?> paramType, Object param) {
        try {
            Class.forName(className).getMethod(method, paramType).invoke(null, param);
        } catch (ClassNotFoundException e) {
            LOG.d(TAG, "[class:" + className + "] not present, report dropped");
        } catch (Exception e) {
            LOG.e(TAG, "[class:" + className + "][method:" + method + "] report failed(Exception)", e);
        }
    }
}
