package com.miraro.music.sdk.manager;

/**
 * define manager interface
 * all mc manager should implement it
 */
public interface manager {

}
