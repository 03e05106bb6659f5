/*
 * String keys compared against the engine's SDK version to choose implementations.
 */
package com.miraro.music.sdk.common;

public class Constants {
    public static final String BAIDU = "baidu";
    public static final String ATMD = "atmd";
    public static final String XIAMI = "xiami";
}
