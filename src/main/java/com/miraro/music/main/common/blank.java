/*
 * Declares an empty public class with no members in the common package.
 */
package com.miraro.music.main.common;

public class blank {
}
