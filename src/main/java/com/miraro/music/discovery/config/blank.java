/*
 * Declares an empty public class, with no fields or methods, in the config package.
 */
package com.miraro.music.discovery.config;

public class blank {}
