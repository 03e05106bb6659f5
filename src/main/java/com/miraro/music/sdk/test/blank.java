/*
 * Declares an empty class in the test package, holding no state.
 */
package com.miraro.music.sdk.test;

public class blank {

}
