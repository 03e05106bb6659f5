package com.miraro.music.sdk.auth;

/**
 * Factory for generating the correct {@link Auth} object
 */
public interface AuthFactory<T> {
    /**
     * Each call builds a new object, and CoolAuthFactory can return null.
     */
    T createAuth();
}
