/*
 * Empty public class with no fields or methods.
 */
package com.miraro.music.thirdparty.other;

public class blank {

}
