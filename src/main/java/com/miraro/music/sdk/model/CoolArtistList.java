/*
 * Declares an empty model class with no fields, methods or state.
 */
package com.miraro.music.sdk.model;

public class CoolArtistList {

}
