// Stand-in for the online music SDK: collection helpers.
package com.baidu.utils;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
