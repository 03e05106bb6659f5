/*
 * Declares an empty public class with no fields or methods.
 */
package com.miraro.music.discovery.net;

public class blank {}
