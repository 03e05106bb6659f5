/*
 * Declares an empty public class with no members in the config package.
 */
package com.miraro.music.main.config;

public class blank {
}
