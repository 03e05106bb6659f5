/*
 * Declares an empty public class with no members in the db package.
 */
package com.miraro.music.main.db;

public class blank {
}
