/*
 * Declares an empty public class that has no fields or methods.
 */
package com.miraro.music.discovery.logic;

public class blank {
}
