/*
 * Declares an empty public class, with no fields or methods, in the db package.
 */
package com.miraro.music.discovery.db;

public class blank {}
