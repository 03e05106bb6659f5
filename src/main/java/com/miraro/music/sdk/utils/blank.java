/*
 * Declares an empty class in the utils package, holding no state.
 */
package com.miraro.music.sdk.utils;

public class blank {

}
