/*
 * Declares an empty public class with no members in the entity package.
 */
package com.miraro.music.main.entity;

public class blank {
}
