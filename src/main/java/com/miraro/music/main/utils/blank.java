/*
 * An empty public class in the utils package with no members.
 */
package com.miraro.music.main.utils;

public class blank {
}
