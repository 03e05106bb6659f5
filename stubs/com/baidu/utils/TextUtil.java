// Stand-in for the online music SDK: text helpers.
package com.baidu.utils;

public class TextUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
